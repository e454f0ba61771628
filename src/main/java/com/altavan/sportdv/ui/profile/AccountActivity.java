/*
 * Shows the signed-in account: its email, a switch per supported third-party login platform, and
 * actions to log out or delete the account. setListeners reads the stored user, then
 * loadThirdPlatforms fetches the user's linked platform types and turns them into Item rows for
 * the adapter. Flipping a switch runs the platform's own profile flow through
 * ThirdPlatformManager; on success the binding is added or removed on the server, while cancel,
 * platform failure or server error go through applyAuthState to restore the switch. Each network
 * call is bound to this activity through RxUtils.autoDispose.
 */
package com.altavan.sportdv.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.commlib.widget.StatusBarHolderView;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.BaseResponse;
import com.altavan.sportdv.bean.rep.RepOAuth;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.account.common.LoginUtils;
import com.altavan.sportdv.utils.PackageUtils;
import com.altavan.sportdv.utils.SPUtils;
import com.altavan.thirdplatform.PlatformInfoListener;
import com.altavan.thirdplatform.ThirdPlatformManager;
import com.altavan.thirdplatform.bean.PlatFormItem;
import com.altavan.thirdplatform.bean.PlatformInfo;
import com.altavan.user.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends BaseActivity {

    public ImageView ibBack;
    public TextView tvTitle;

    public RecyclerView platformList;
    public TextView tvEmail;
    public TextView tvEmailContent;
    public TextView tvVerifyEmailTips;
    public TextView tvSendVerifyEmail;
    public StatusBarHolderView statusBarHolder;


    /**
     * Holds Item rows; its contents are replaced on each successful loadThirdPlatforms and redrawn
     * after a revert.
     */
    public BaseQuickAdapter platformAdapter;

    /**
     * Read from the local database in setListeners; loadThirdPlatforms and bindPlatform both need
     * its user id, so they must not run before that.
     */
    public UserInfo userInfo;

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    public void initView() {
        bindViews();
        platformList.setLayoutManager(new LinearLayoutManager(this));
        platformAdapter = new BaseQuickAdapter<Item, BaseViewHolder>(R.layout.item_account_platform) {
            @Override
            public void convert(BaseViewHolder holder, Item listItem) {
                // The row label is looked up by resource name: the platform's getUserOauth()
                // string names a string resource in this package.
                int indent = getResources().getIdentifier(listItem.platform.getUserOauth(), "string", asContext().getPackageName());
                holder.setText(R.id.tv_item, getString(indent))
                        .setChecked(R.id.item_switch, listItem.authorized)
                        .setOnCheckedChangeListener(R.id.item_switch, new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // only react to changes made by the user
                                if (!buttonView.isPressed()) return;
                                // Code 1 asks to link the platform (switch turned on) and 2 to
                                // unlink it; bindPlatform and applyAuthState read the code the
                                // same way.
                                authorizePlatform(listItem, PlatFormItem.getPlatFormItemByType(listItem.platform.getUserOauthType()), isChecked ? 1 : 2);
                            }
                        });
            }
        };
        platformAdapter.bindToRecyclerView(platformList);
    }

    @Override
    public void setListeners() {
        tvTitle.setText(R.string.profile_account);
        userInfo = LocalDataBase.getInstance().getUserInfoDAO().get();
        tvEmailContent.setText(userInfo.getEmail());
        loadThirdPlatforms();
    }

    /**
     * Requires userInfo to be set. The result is mapped to platform items, then to one Item per
     * supported platform; a failure leaves the list as it was and shows a dialog with the server
     * message.
     */
    public final void loadThirdPlatforms() {
        HttpMethods.getInstance().getCnestApi().getUserOauthList(userInfo.getUserId())
                .compose(RxUtils.composeIoScheduler())
                .compose(RxUtils.handleDataResult())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<List<RepOAuth>>() {

                    @Override
                    public void onNext(List<RepOAuth> repUserOAuthBeans) {
                        List<PlatFormItem> platFormItems = mapToPlatformItems(repUserOAuthBeans);
                        List<Item> items = buildPlatformItems(platFormItems);
                        platformAdapter.setNewData(items);
                    }

                    @Override
                    public void onErrorMsg(int iError, String msg) {
                        showLoginTips(R.string.network_error, msg, R.string.tips_action_i_know);
                    }
                });
    }


    /**
     * One entry per response element, in order, with duplicates kept; only membership matters to
     * buildPlatformItems.
     */
    public List<PlatFormItem> mapToPlatformItems(List<RepOAuth> repUserOAuthBeans) {
        List<PlatFormItem> platFormItems = new ArrayList<>();
        for (RepOAuth repUserOAuthBean : repUserOAuthBeans) {
            platFormItems.add(PlatFormItem.getPlatFormItemByType(repUserOAuthBean.getUserOauthType()));
        }
        return platFormItems;
    }

    /**
     * Rows come from the fixed supported list, not from the server list, so a linked type outside
     * it is never shown, and when PackageUtils.isOverseas() is false the list is empty. Example:
     * overseas, with the server returning only the second supported type, gives [first, authorized
     * false] and [second, authorized true].
     */
    public List<Item> buildPlatformItems(List<PlatFormItem> platFormItems) {
        List<PlatFormItem> supportedPlatforms = new ArrayList<>();
        if (PackageUtils.isOverseas()) {
            supportedPlatforms.add(PlatFormItem.FACEBOOK);
            supportedPlatforms.add(PlatFormItem.GOOGLE);
        }
        List<Item> items = new ArrayList<>();
        for (PlatFormItem platFormItem : supportedPlatforms) {
            items.add(new Item(platFormItems.contains(platFormItem), platFormItem));
        }
        return items;
    }

    /**
     * Shows the loading indicator before starting the platform profile flow; each callback posts
     * its work to the UI thread because it touches the adapter and views. Only success reaches the
     * server; cancel and failure revert the switch.
     */
    public void authorizePlatform(Item listItem, PlatFormItem group, final int actionStatus) {
        showLoading();
        new ThirdPlatformManager(this).showUserProfile(this, group, new PlatformInfoListener() {
            @Override
            public void onSuccess(final PlatformInfo results) {
                runOnUiThread(() -> bindPlatformInfo(listItem, results, actionStatus));
            }

            public final void bindPlatformInfo(Item item, PlatformInfo platformInfo, int actionStatus) {
                bindPlatform(item, platformInfo, actionStatus);
            }

            @Override
            public void onCancel() {
                runOnUiThread(() -> showDeauthorized(listItem, actionStatus));
            }

            public final void showDeauthorized(Item item, int actionStatus) {
                applyAuthState(item, actionStatus);
                ToastUtil.showToast(asContext(), getString(R.string.deauthorize));
            }

            @Override
            public void onFailed(final Throwable throwable) {
                LogUtil.logDebugWithTagAndException(tag, "授权失败", throwable);
                runOnUiThread(() -> showAuthError(listItem, actionStatus));
            }

            public final void showAuthError(Item item, int actionStatus) {
                showToast(getString(R.string.platform_auth_erro));
                applyAuthState(item, actionStatus);
            }
        });
    }

    /**
     * Sends the platform's open id, type, union id and the action code to the server. On success
     * the row's flag is set to match the request (1 means authorized); on error a dialog is shown
     * and applyAuthState restores the previous state.
     */
    public void bindPlatform(Item listItem, PlatformInfo platformInfo, final int actionStatus) {
        HttpMethods.getInstance()
                .getCnestApi()
                .addOrDelUserOauthBind(userInfo.getUserId(),
                        platformInfo.getOpenId(),
                        platformInfo.getUserOauthType(),
                        actionStatus,
                        platformInfo.getUnionId())
                .compose(RxUtils.checkDataResultError())
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<BaseResponse>(this) {
                    @Override
                    public void onNext(BaseResponse res) {
                        listItem.authorized = actionStatus == 1;
                    }

                    @Override
                    public void onErrorMsg(int iError, String msg) {
                        showLoginTips(R.string.tips_title, msg, R.string.tips_action_i_know);
                        applyAuthState(listItem, actionStatus);
                    }
                });
    }


    // reverts the switch to the state before the requested action
    public final void applyAuthState(Item item, int actionStatus) {
        switch (actionStatus) {
            case 1:
                item.authorized = false;
                break;
            case 2:
                item.authorized = true;
                break;
        }
        platformAdapter.notifyDataSetChanged();
        hideLoading();
    }

    /**
     * Only the back button, logout and delete-account entries act; the other wired ids do nothing.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_left_button) {
            finish();
        } else if (id == R.id.tv_title) {
            // no action
        } else if (id == R.id.tv_email) {
            // no action
        } else if (id == R.id.tv_send_verify_email) {
            // no action
        } else if (id == R.id.btn_logout) {
            logout();
        } else if (id == R.id.tv_delete_account) {
            DeleteAccountActivity.launch(this);
        }
    }

    /**
     * The token comes from shared preferences with an empty default, so a missing token is still
     * sent. Local sign-out through LoginUtils.logout(0) and finish happen only after the server
     * accepts; on error the user stays signed in on this screen.
     */
    public final void logout() {
        String token = SPUtils.getPrefs().getString("SP_USER_TOKEN", "");
        HttpMethods.getInstance()
                .getCnestApi()
                .exitLog(token)
                .compose(RxUtils.checkDataResultError())
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<BaseResponse>(this) {
                    @Override
                    public void onNext(BaseResponse resLogout) {
                        LoginUtils.logout(0);
                        finish();
                    }

                    @Override
                    public void onErrorMsg(int iError, String msg) {
                        showLoginTips(R.string.network_error,
                                msg, R.string.tips_action_i_know);
                    }
                });
    }

    /**
     * Views for the logout and delete entries are not kept in fields; they are looked up once here
     * just to attach the click handler.
     */
    private void bindViews() {
        statusBarHolder = this.findViewById(R.id.statebar);
        ibBack = this.findViewById(R.id.iv_left_button);
        tvTitle = this.findViewById(R.id.tv_title);
        tvEmail = this.findViewById(R.id.tv_email);
        tvEmailContent = this.findViewById(R.id.tv_email_content);
        tvVerifyEmailTips = findViewById(R.id.tv_verify_email_tips);
        tvSendVerifyEmail = this.findViewById(R.id.tv_send_verify_email);
        platformList = findViewById(R.id.rv_third_platfrom);
        ibBack.setOnClickListener(this::onViewClicked);
        tvTitle.setOnClickListener(this::onViewClicked);
        tvEmail.setOnClickListener(this::onViewClicked);
        tvSendVerifyEmail.setOnClickListener(this::onViewClicked);
        findViewById(R.id.btn_logout).setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_delete_account).setOnClickListener(this::onViewClicked);
    }

    /**
     * One switch row; authorized is mutable and is changed in place by bindPlatform and
     * applyAuthState, and the adapter holds the same instances, so a refresh shows the new value.
     */
    public class Item {
        public boolean authorized;
        public PlatFormItem platform;

        public Item(boolean authorized, PlatFormItem platform) {
            this.authorized = authorized;
            this.platform = platform;
        }
    }
}
