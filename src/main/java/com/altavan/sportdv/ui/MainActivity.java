package com.altavan.sportdv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.commlib.utils.RxBus;
import com.altavan.community.event.AccountConfigEvent;
import com.altavan.community.event.AccountConfigSuccessEvent;
import com.altavan.community.event.SysConfigEvent;
import com.altavan.community.event.WarrantyDialogEvent;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.utils.AccountUtil;
import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.community.ui.findpage.FindPageFragment;
import com.altavan.mall.ui.fragment.SurprisedFragment;
import com.altavan.mall.viewmodel.UserAccountViewModel;
import com.altavan.mall.viewmodel.UserTaskViewModel;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.AccountConfig;
import com.altavan.sportdv.bean.SysConfigBean;
import com.altavan.sportdv.bean.WarrantyDataBean;
import com.altavan.sportdv.utils.PackageUtils;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.sportdv.net.api.CnestApi;
import com.altavan.sportdv.ui.account.LoginHostActivity;
import com.altavan.sportdv.ui.device.NewDeviceFragment;
import com.altavan.sportdv.ui.profile.NewMineFragment;
import com.altavan.user.db.UserInfoDAO;

import java.util.List;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Home screen: five tabs (0 device, 1 album, 2 find, 3 surprise, 4 profile), each a fragment made on
 * first show and kept. Other screens open a tab with startWithPage; LoginUtils.logout comes back here
 * with startWithKickOut, which hands over to the login screen and drops the Mine page. The Mine page
 * is the logged-in user's (it fetches the profile on each resume): logged out, its tab opens the login.
 */
@AndroidEntryPoint
public class MainActivity extends Hilt_MainActivity {
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_KICK_OUT = "kickOut";
    public static final int PAGE_DEVICE = 0;
    public static final int PAGE_ALBUM = 1;
    public static final int PAGE_FIND = 2;
    public static final int PAGE_SURPRISE = 3;
    public static final int PAGE_PROFILE = 4;

    @Inject
    CnestApi cnestApi;
    @Inject
    UserTaskViewModel userTaskViewModel;
    @Inject
    UserAccountViewModel userAccountViewModel;
    @Inject
    UserInfoDAO userInfoDao;

    private final Fragment[] pages = new Fragment[5];
    private View[] tabs;
    private int currentPage = -1;

    public static void start(Context context) {
        startWithPage(context, PAGE_DEVICE);
    }

    public static void startWithPage(Context context, int page) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Called with the application context when the session ends; code 0 is a plain logout. */
    public static void startWithKickOut(Context context, int code) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_KICK_OUT, code);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        tabs = new View[]{findViewById(R.id.fl_device), findViewById(R.id.fl_album), findViewById(R.id.fl_find),
                findViewById(R.id.fl_surprised), findViewById(R.id.fl_prefile)};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(v -> showPage(page));
        }
        for (int i = 0; i < pages.length; i++) {
            pages[i] = getSupportFragmentManager().findFragmentByTag("page" + i);
        }
        handleIntent(getIntent());
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
        // the Find tab asks for the account configuration (its upload keys) before the post composer opens
        ((Flowable<AccountConfigEvent>) RxBus.getInstance().toFlowable(AccountConfigEvent.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(event -> loadAccountConfigs(), Throwable::getMessage);
        // after a login: the unread count is fetched again by the tabs, the warranty popup is asked for here
        ((Flowable<WarrantyDialogEvent>) RxBus.getInstance().toFlowable(WarrantyDialogEvent.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(event -> loadWarrantyWindow(), Throwable::getMessage);
    }

    /** Asks the server whether the login's warranty popup is to be shown, and shows it (its survey link). */
    private void loadWarrantyWindow() {
        cnestApi.getWarrantyShowWin(LanguageUtils.getLanguage(this), AppUtil.getDeviceIdToUUID(this), "login",
                        PackageUtils.getVersionName(this)).compose(RxUtils.handleDataResult())
                .compose(RxUtils.composeIoScheduler()).as(RxUtils.<WarrantyDataBean>autoDispose(this))
                .subscribe(new HttpObserver<WarrantyDataBean>() {
                    @Override
                    public void onNext(WarrantyDataBean data) {
                        if (data.getIsShowWin() == 1 && data.getWarranty() != null) {
                            startActivity(new Intent(MainActivity.this, WarrantyShowActivity.class).putExtra("showNew", 1)
                                    .putExtra("winPage", "login").putExtra("warranty", data.getWarranty().getDetailPath()));
                        }
                    }

                    @Override
                    public void onErrorMsg(int errorCode, String message) {
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.hasExtra(EXTRA_KICK_OUT)) {
            LoginHostActivity.startWithKickOut(this, intent.getIntExtra(EXTRA_KICK_OUT, 0));
            intent.removeExtra(EXTRA_KICK_OUT);
            dropProfilePage();
        }
        showPage(intent.getIntExtra(EXTRA_PAGE, currentPage < 0 ? PAGE_DEVICE : currentPage));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void showPage(int page) {
        if (page < 0 || page >= pages.length || page == currentPage) {
            return;
        }
        if (page == PAGE_PROFILE && !AccountUtil.INSTANCE.isLoggedIn()) {
            LoginHostActivity.startForResult(this, true, "主页_我的");
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i != page && pages[i] != null) {
                transaction.hide(pages[i]);
            }
        }
        if (pages[page] == null) {
            pages[page] = createPage(page);
            if (pages[page] != null) {
                transaction.add(R.id.fl_container, pages[page], "page" + page);
            }
        } else {
            transaction.show(pages[page]);
        }
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == page);
        }
        currentPage = page;
    }

    /** Logged out: the Mine page goes (even hidden it is resumed with this screen); a login makes it anew. */
    private void dropProfilePage() {
        if (pages[PAGE_PROFILE] != null) {
            getSupportFragmentManager().beginTransaction().remove(pages[PAGE_PROFILE]).commitNowAllowingStateLoss();
            pages[PAGE_PROFILE] = null;
        }
        if (currentPage == PAGE_PROFILE) {
            currentPage = -1;
        }
    }

    private Fragment createPage(int page) {
        switch (page) {
            case PAGE_DEVICE:
                return NewDeviceFragment.Companion.newInstance();
            case PAGE_FIND:
                // the bus keeps no event: the answer comes on the main thread after the tab has subscribed
                loadSysConfig();
                return FindPageFragment.create("amazon");
            case PAGE_SURPRISE:
                return new SurprisedFragment();
            case PAGE_PROFILE:
                return NewMineFragment.Companion.newInstance();
            default:
                // the album page has no fragment in the tree yet
                return null;
        }
    }

    /**
     * Fetches the account configuration and keeps each entry under its code (AWS_KEY and
     * AWS_SECRET_KEY are the upload keys CloudStoreManager reads), then tells the Find tab.
     */
    private void loadAccountConfigs() {
        cnestApi.getAccountConfigs(null, null).compose(RxUtils.handleDataResult())
                .compose(RxUtils.composeIoScheduler()).as(RxUtils.<List<AccountConfig>>autoDispose(this))
                .subscribe(new HttpObserver<List<AccountConfig>>() {
                    @Override
                    public void onNext(List<AccountConfig> configs) {
                        for (AccountConfig config : configs) {
                            AppConfigKeeper.instance.putString(config.getConfigCode(), config.getConfigValue());
                        }
                        RxBus.getInstance().post(new AccountConfigSuccessEvent());
                    }

                    @Override
                    public void onErrorMsg(int errorCode, String message) {
                        ToastUtil.showToast(MainActivity.this, message);
                    }
                });
    }

    /** Fetches the system configuration's support chat entry; its answer shows the Find tab's help button. */
    private void loadSysConfig() {
        cnestApi.getSysConfigByKey("SUPPORT_CHAT").compose(RxUtils.handleDataResult())
                .compose(RxUtils.composeIoScheduler()).as(RxUtils.<SysConfigBean>autoDispose(this))
                .subscribe(new HttpObserver<SysConfigBean>() {
                    @Override
                    public void onNext(SysConfigBean config) {
                        RxBus.getInstance().post(new SysConfigEvent());
                    }

                    @Override
                    public void onErrorMsg(int errorCode, String message) {
                    }
                });
    }
}
