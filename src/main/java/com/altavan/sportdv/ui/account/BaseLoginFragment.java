/*
 * Base class for login screens that offer third-party sign-in. setupPlatformList splits the
 * platform list into the first visibleCount items, shown as buttons, and the rest, kept in
 * thirdItems for a bottom dialog that showThirdLoginDialog builds. Clicks from either place pass
 * the isPrivacyAccepted check and reach startPlatformLogin. That method either opens email
 * registration or asks the host activity to authorize with the chosen platform. platformListener
 * moves the result onto the UI thread, and loginByPlatform then exchanges the platform identity
 * for a token and user info. setupPlatformList must run before showThirdLoginDialog, since
 * thirdItems is empty until then and the dialog is skipped.
 */
package com.altavan.sportdv.ui.account;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.CircleViewHolder;
import com.mylhyl.circledialog.internal.BackgroundHelper;
import com.mylhyl.circledialog.res.drawable.CircleDrawable;
import com.mylhyl.circledialog.res.values.CircleDimen;
import com.altavan.analytics.AnalyticsHelper;
import com.altavan.commlib.base.BaseFragment;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.commlib.widget.roundwidget.RoundButtonDrawable;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.model.PlatformItem;
import com.altavan.sportdv.bean.req.ReqThirdRegisterOrLogin;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.account.common.LoginUtils;
import com.altavan.thirdplatform.PlatformInfoListener;
import com.altavan.thirdplatform.bean.PlatformInfo;
import com.altavan.user.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.utils.AutoSizeUtils;

public abstract class BaseLoginFragment extends BaseFragment {

    /**
     * Holds only the visible button items; onPlatformItemClick looks items up here rather than in
     * the adapter it is passed.
     */
    public BaseQuickAdapter platformAdapter;
    /**
     * Overflow items beyond visibleCount. Each setupPlatformList call replaces this with a new
     * list, so a dialog adapter built earlier keeps the old list.
     */
    public List thirdItems = new ArrayList();

    /**
     * Subclasses report whether the user has accepted the privacy terms; both click paths check
     * this before any login starts.
     */
    public abstract boolean isPrivacyAccepted();

    /**
     * Casts the hosting activity, so this fragment must live in a LoginHostActivity; getActivity
     * returns null once the fragment is detached.
     */
    public LoginHostActivity getLoginHost() {
        return (LoginHostActivity) getActivity();
    }

    /**
     * Items are split by index. For example, with 5 items and visibleCount 3, indices 0 to 2
     * become buttons and 3 to 4 go to thirdItems. If visibleCount is 0, every item goes to the
     * dialog; if it is at least the item count, thirdItems stays empty.
     */
    public void setupPlatformList(RecyclerView list, List<PlatformItem> items, int visibleCount) {
        thirdItems = new ArrayList<>();
        List<PlatformItem> visibleItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i < visibleCount) {
                visibleItems.add(items.get(i));
            } else {
                thirdItems.add(items.get(i));
            }
        }
        platformAdapter = new BaseQuickAdapter<PlatformItem, BaseViewHolder>(R.layout.item_login_btn, visibleItems) {
            @Override
            public void convert(BaseViewHolder helper, PlatformItem item) {
                ((RoundButtonDrawable) helper.itemView.getBackground())
                        .setBackgroundColors(ColorStateList.valueOf(item.backgroundColor));
                helper.setImageResource(R.id.btn_image, item.resId);
                helper.setText(R.id.btn_text, item.textRes);
            }
        };
        list.setAdapter(platformAdapter);
        platformAdapter.setOnItemClickListener((adapter, view, position) -> onPlatformItemClick(adapter, view, position));
    }

    public final void onPlatformItemClick(BaseQuickAdapter adapter, View view, int position) {
        PlatformItem item = (PlatformItem) platformAdapter.getItem(position);
        // getItem yields null for a position outside the list, so such a click is ignored.
        if (item == null) {
            return;
        }
        // Without consent, a tap only shows the agreement tip and no login starts.
        if (!isPrivacyAccepted()) {
            showToast(getString(R.string.Privacy_and_Agreement_tip));
            return;
        }
        startPlatformLogin(item);
    }

    /**
     * Fills the dialog body with a white background whose corner radius is 15 mm converted to
     * pixels. The overflow list uses the larger icon and text resources, maxResId and maxTextRes.
     */
    public final void setupThirdLoginDialog(CircleDialog.Builder builder, CircleViewHolder holder) {
        CircleDrawable drawable = new CircleDrawable(Color.WHITE, AutoSizeUtils.mm2px(requireContext(), 15));
        BackgroundHelper.handleBackground(holder.getDialogView(), drawable);
        RecyclerView list = (RecyclerView) holder.findViewById(R.id.list);
        BaseQuickAdapter<PlatformItem, BaseViewHolder> thirdAdapter = new BaseQuickAdapter<PlatformItem, BaseViewHolder>(R.layout.item_third_auth_1, thirdItems) {
            @Override
            public void convert(BaseViewHolder helper, PlatformItem item) {
                helper.setImageResource(R.id.third_image, item.maxResId);
                helper.setText(R.id.third_name, item.maxTextRes);
            }
        };
        // Passes the builder along so that a tap can close the dialog before it logs in.
        thirdAdapter.setOnItemClickListener((adapter, view, pos) -> onThirdItemClick(builder, thirdAdapter, adapter, view, pos));
        list.setAdapter(thirdAdapter);
        holder.findViewById(R.id.close_btn).setOnClickListener(view -> builder.dismiss());
    }

    public final void onThirdItemClick(CircleDialog.Builder builder, BaseQuickAdapter thirdAdapter, BaseQuickAdapter adapter, View view, int position) {
        // The dialog closes before the consent check, so a rejected tap also dismisses it and the
        // user must reopen it.
        builder.dismiss();
        if (!isPrivacyAccepted()) {
            showToast(getString(R.string.Privacy_and_Agreement_tip));
            return;
        }
        PlatformItem item = (PlatformItem) thirdAdapter.getItem(position);
        startPlatformLogin(item);
    }

    public final void startPlatformLogin(PlatformItem item) {
        // The channel event is reported for every choice, including email, before routing.
        AnalyticsHelper.INSTANCE.reportEvent("登录方式", "登录渠道", item.tip);
        // Compares by identity with the MAILBOX constant; email sign-up opens RegisterFragment
        // with no arguments instead of going through platform authorization.
        if (item == PlatformItem.MAILBOX) {
            getLoginHost().showFragment(null, RegisterFragment.class);
            return;
        }
        // The platform is resolved from the item's icon resource, and the result comes back
        // through platformListener.
        getLoginHost().loginWithPlatform(LoginUtils.platformForIcon(item.resId), platformListener);
    }


    /**
     * Callbacks may arrive off the main thread, so each one hops to the UI thread. The null check
     * skips the work when the fragment no longer has an activity.
     */
    public final PlatformInfoListener platformListener = new PlatformInfoListener() {

        @Override
        public void onSuccess(PlatformInfo info) {
            if (getLoginHost() != null) {
                getLoginHost().runOnUiThread(() -> handleSuccess(info));
            }
        }

        @Override
        public void onCancel() {
            if (getLoginHost() != null) {
                getLoginHost().runOnUiThread(() -> showDeauthorizedToast());
            }
        }

        @Override
        public void onFailed(Throwable error) {
            if (getLoginHost() != null) {
                getLoginHost().runOnUiThread(() -> showAuthErrorToast());
            }
        }

        public final void handleSuccess(PlatformInfo info) {
            loginByPlatform(info);
        }

        public final void showDeauthorizedToast() {
            ToastUtil.showToast(requireContext(), getString(R.string.deauthorize));
        }

        public final void showAuthErrorToast() {
            ToastUtil.showResourceToast(requireContext(), R.string.platform_auth_erro);
        }
    };


    /**
     * Sends openId, unionId and oauth type; handleDataResult unwraps the token, which fetches the
     * user info. The token is copied onto that UserInfo before it reaches the host. Work runs on
     * the IO scheduler and is disposed with this fragment.
     */
    public final void loginByPlatform(PlatformInfo platformInfo) {
        HttpMethods.getInstance().getCnestApi().threeLoginOrCheck(platformInfo.getOpenId(), platformInfo.getUnionId(), platformInfo.getUserOauthType())
                .compose(RxUtils.handleDataResult())
                .flatMap(it -> HttpMethods.getInstance().getCnestApi().getUserInfoByToken(it)
                        .compose(RxUtils.handleDataResult())
                        .doOnNext(userInfoResult -> userInfoResult.setToken(it)))
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<UserInfo>(this) {
                    @Override
                    public void onNext(UserInfo data) {
                        getLoginHost().handleLoginSuccess(data);
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        // Error code 202 does not count as a failure. Instead, the platform
                        // identity is serialized under key "data", which
                        // BindEmailToThirdPlatformFragment reads to finish binding.
                        if (code == 202) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", ReqThirdRegisterOrLogin.buildFromPlatformInfo(platformInfo));
                            getLoginHost().showFragment(bundle, BindEmailToThirdPlatformFragment.class);
                            return;
                        }
                        // Any other error shows the server message in a dialog and reports the
                        // failure to the host.
                        BaseLoginFragment.this.showLoginTips(com.altavan.commlib.R.string.app_prompt, msg, R.string.tips_action_i_know, null);
                        getLoginHost().reportLoginFailure(msg);
                    }
                });
    }

    public void showThirdLoginDialog() {
        // Nothing is shown when every platform fits as a button or setupPlatformList has not run.
        if (thirdItems.isEmpty()) {
            return;
        }
        CircleDialog.Builder builder = new CircleDialog.Builder();
        builder.configDialog(params -> {
            params.gravity = Gravity.BOTTOM;
            params.width = -1;
            params.yOff = CircleDimen.DIALOG_Y_OFFSET;
        }).setBodyView(R.layout.dialog_third_login, holder -> setupThirdLoginDialog(builder, holder));
        // Applies AutoSize's density conversion to the global resources before the dialog is
        // created and measured.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        builder.show(getChildFragmentManager());

    }

}
