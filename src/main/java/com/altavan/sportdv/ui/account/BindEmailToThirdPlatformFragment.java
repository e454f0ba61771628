/*
 * Completes a third-party sign-in by binding an email and password, taking the
 * ReqThirdRegisterOrLogin that BaseLoginFragment stores under the argument "data". initView reads
 * that request, loads the avatar and wires text watchers that enable the login button only when
 * both fields hold text. setListeners then shows the platform name, so it depends on initView
 * having set thirdRequest. On a tap, bindEmailAndLogin validates the input, writes it into the
 * request and sends it. It exchanges the returned token for user info, which goes to the host
 * activity.
 */
package com.altavan.sportdv.ui.account;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.BarUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseFragment;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.req.ReqThirdRegisterOrLogin;
import com.altavan.sportdv.listener.MyTextWatcher;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.widgets.EditTextMoveClearView;
import com.altavan.thirdplatform.bean.PlatFormItem;
import com.altavan.user.bean.UserInfo;

/**
 * @description 三方注册->绑定邮箱
 */
public class BindEmailToThirdPlatformFragment extends BaseFragment {


    public TextView platformText;
    public AppCompatImageView headImage;
    public EditTextMoveClearView emailInput;
    public EditTextMoveClearView passwordInput;
    public Button loginButton;
    /**
     * The same request object gets its email and passWord overwritten on each attempt before it is
     * sent.
     */
    public ReqThirdRegisterOrLogin thirdRequest;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_email_third_platform;
    }

    @Override
    public String getName() {
        return "第三方平台注册绑定邮箱";
    }

    @Override
    public void initView() {
        initViews(requireView());
        BarUtils.setStatusBarLightMode(requireActivity(), true);
        // Expects an arguments bundle holding a serializable ReqThirdRegisterOrLogin under "data".
        thirdRequest = (ReqThirdRegisterOrLogin) getArguments().getSerializable("data");
        Glide.with(this).load(thirdRequest.headimgurl)
                .placeholder(com.altavan.icon.R.drawable.default_round_avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(headImage);
        // Starts disabled because both fields start empty.
        loginButton.setEnabled(false);
        emailInput.setTextWatcher(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the email also clears the password, so the user retypes both.
                if (TextUtils.isEmpty(s)) {
                    passwordInput.clearText();
                }
                refreshLoginButton();
            }
        });
        passwordInput.setTextWatcher(new MyTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                refreshLoginButton();
            }
        });
    }

    @Override
    public void setListeners() {
        platformText.setText(getString(R.string.register_bind_third_platform_tip, getPlatformName()));
    }

    /**
     * Maps the oauth type to a PlatFormItem and uses its getUserOauth value as a string resource
     * name looked up at runtime. getIdentifier returns 0 when no such resource exists, and
     * getString then throws Resources.NotFoundException.
     */
    public final String getPlatformName() {
        PlatFormItem item = PlatFormItem.getPlatFormItemByType(thirdRequest.userOauthType);
        int identifier = getResources().getIdentifier(item.getUserOauth(), "string", requireContext().getPackageName());
        return getResources().getString(identifier);
    }

    private void refreshLoginButton() {
        String email = emailInput.getText();
        String password = passwordInput.getText();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    private void initViews(View view) {
        headImage = view.findViewById(R.id.user_head);
        platformText = view.findViewById(R.id.third_platform_text);
        emailInput = view.findViewById(R.id.et_email);
        passwordInput = view.findViewById(R.id.et_password);
        loginButton = view.findViewById(R.id.btn_login);
        view.findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        loginButton.setOnClickListener(this::onLoginClick);
    }

    private void onBackClick(View view) {
        closeFragment();
    }

    private void onLoginClick(View view) {
        bindEmailAndLogin();
    }


    /**
     * Repeats the button's emptiness check, then requires only an "@" somewhere in the email; for
     * example, "a@b" passes.
     */
    public void bindEmailAndLogin() {
        thirdRequest.email = emailInput.getText();
        thirdRequest.passWord = passwordInput.getText();
        if (TextUtils.isEmpty(thirdRequest.email) || TextUtils.isEmpty(thirdRequest.passWord)) {
            showToast(getString(R.string.account_pwd_notnull));
            return;
        }
        if (!thirdRequest.email.contains("@")) {
            showToast(getString(R.string.login_email_format_error));
            return;
        }
        // Uses the same token-then-user-info chain as the third-party check, with the token copied
        // onto the returned UserInfo.
        HttpMethods.getInstance().getCnestApi().threeRegistOrLogin(thirdRequest.toMap())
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
                        // This path has no code 202 branch; every error is logged, shown in a
                        // dialog and reported as a login failure.
                        LogUtil.logVerbose("第三登录绑定邮箱失败：" + msg);
                        BindEmailToThirdPlatformFragment.this.showLoginTips(
                                com.altavan.commlib.R.string.app_prompt, msg, R.string.tips_action_i_know, null);
                        getLoginHost().reportLoginFailure(msg);
                    }
                });
    }


    public LoginHostActivity getLoginHost() {
        return (LoginHostActivity) getActivity();
    }


    /**
     * Pops the top entry of the activity's back stack, which returns to the previous screen if
     * this fragment was added with a back-stack entry.
     */
    public void closeFragment() {
        getActivity().getSupportFragmentManager().popBackStack();
    }


}
