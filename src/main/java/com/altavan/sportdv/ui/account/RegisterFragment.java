/*
 * Email registration screen shown inside LoginHostActivity. The Join button is enabled only while
 * both fields are non-empty, and submitRegister checks the password length and email format
 * locally before asking the server whether the email exists. The reply decides the next screen:
 * EmailLoginFragment for an existing account, EmailInputNameFragment with the whole request for a
 * new one, or a prompt dialog otherwise. Back handling reads the static
 * LoginHostActivity.entryTag: when registration was the entry screen it opens MainActivity and
 * finishes the host, and otherwise it returns to the previous fragment. An email passed as the
 * "data" argument prefills the field in onStart.
 */
package com.altavan.sportdv.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.BarUtils;
import com.altavan.analytics.AnalyticsHelper;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.req.ReqMailRegister;
import com.altavan.sportdv.listener.MyTextWatcher;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.MainActivity;
import com.altavan.sportdv.ui.privacy.PrivacyDescActivity;
import com.altavan.sportdv.utils.ClickEventUp;
import com.altavan.sportdv.utils.DataCheckUtils;
import com.altavan.sportdv.widgets.EditTextMoveClearView;

public class RegisterFragment extends BaseLoginFragment {

    public ImageView backButton;
    public EditTextMoveClearView emailInput;
    public EditTextMoveClearView passwordInput;
    public Button joinButton;
    public TextView hasAccountText;
    public TextView agreementText;
    public CheckBox agreementCheck;

    /**
     * Called by both text watchers after every edit, so the button state follows the current text
     * of both fields.
     */
    private void updateJoinButton() {
        final String email = emailInput.getText();
        final String pass = passwordInput.getText();
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
            joinButton.setEnabled(true);
        } else {
            joinButton.setEnabled(false);
        }
    }

    /**
     * Fills the view fields that initView and setListeners rely on, then wires the back and Join
     * clicks.
     */
    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.btn_back);
        emailInput = rootView.findViewById(R.id.et_email);
        passwordInput = rootView.findViewById(R.id.et_password);
        joinButton = rootView.findViewById(R.id.btn_join);
        hasAccountText = rootView.findViewById(R.id.tv_has_account);
        agreementText = rootView.findViewById(R.id.tv_agreement);
        agreementCheck = rootView.findViewById(R.id.cb_agreement);

        backButton.setOnClickListener(this::onBackButtonClick);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
    }

    /**
     * Registration opened as the entry screen has nothing to pop back to, so the main page is
     * opened and the host finished. Otherwise the inputs are cleared before popping, because
     * showFragment reuses this same instance the next time.
     */
    private void onBackButtonClick(View view) {
        String tag = LoginHostActivity.entryTag;
        if (tag.equals("TO_REGISTER")) {
            MainActivity.startWithPage(requireActivity(), 0);
            getLoginHost().finish();
        } else {
            clearInputs();
            getLoginHost().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void initView() {
        BarUtils.setStatusBarLightMode(requireActivity(), true);
        View rootView = requireView();
        bindViews(rootView);
        joinButton.setEnabled(false);
        // Clearing the email also clears the password, which in turn disables the Join button
        // again.
        emailInput.setTextWatcher(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    passwordInput.clearText();
                }
                updateJoinButton();
            }
        });
        passwordInput.setTextWatcher(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateJoinButton();
            }
        });
        // Registered with this fragment as lifecycle owner, so the callback only intercepts back
        // while the fragment is started and is removed when it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        String tag = LoginHostActivity.entryTag;
                        if (tag.equals("TO_REGISTER")) {
                            MainActivity.startWithPage(RegisterFragment.this.requireActivity(), 0);
                            getLoginHost().finish();
                        } else {
                            // Disabling the callback first lets the host's onBackPressed fall
                            // through to normal back handling instead of landing in this callback
                            // again.
                            setEnabled(false);
                            RegisterFragment.this.getLoginHost().onBackPressed();
                        }
                    }
                }
        );

    }

    /**
     * Local checks run in order: both fields non-empty, a password of at least 6 characters, then
     * the email format; each failure shows a toast and stops. For example, a 5-character password
     * is rejected before the email is looked at, and no request is sent.
     */
    public final void submitRegister() {
        final ReqMailRegister request = new ReqMailRegister();
        request.email = emailInput.getText();
        request.passWord = passwordInput.getText();

        if (!TextUtils.isEmpty(request.email) && !TextUtils.isEmpty(request.passWord)) {
            if (request.passWord.length() < 6) {
                showToast(getString(R.string.password_verification));
                return;
            }
            if (!DataCheckUtils.isEmail(request.email)) {
                showToast(getString(R.string.login_email_format_error));
                return;
            }
            AnalyticsHelper.INSTANCE.logEvent("点击“加入”按钮", null);
            // The lookup runs on the io scheduler and is disposed with this fragment's lifecycle;
            // its outcome arrives either in onNext or in onErrorMsg with a code.
            HttpMethods.getInstance().getCnestApi().checkEmail(request.email)
                    .compose(RxUtils.composeIoScheduler())
                    .compose(RxUtils.handleDataResult())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(new HttpObserver<Object>(RegisterFragment.this) {
                        // A reply reaching onNext is handled the same way as code 506: the user is
                        // offered to log in, and confirming opens EmailLoginFragment with the
                        // email as "data".
                        @Override
                        public void onNext(Object aBoolean) {
                            LogUtil.logVerbose("该账号已经被注册，提示用户去登录");
                            RegisterFragment.this.showLoginTips(R.string.email_register_tip_1, getString(R.string.email_register_tip_2), R.string.login_current_account, () -> navigateToLoginOnNext(request));
                        }

                        private void navigateToLoginOnNext(ReqMailRegister request) {
                            Bundle bundle = new Bundle();
                            bundle.putString("data", request.email);
                            getLoginHost().showFragment(bundle, EmailLoginFragment.class);
                        }

                        @Override
                        public void onErrorMsg(int code, String msg) {
                            // Code 201 takes the new-account path: the whole request, password
                            // included, is passed as the serializable "data" argument to the name
                            // entry screen, and a register event is uploaded with the device id.
                            if (code == 201) {
                                LogUtil.logError("邮箱" + request.email + "未注册，跳转输入姓名页面");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", request);
                                getLoginHost().showFragment(bundle, EmailInputNameFragment.class);
                                ClickEventUp.INSTANCE.eventUpload(AppUtil.getDeviceId(requireContext()), "", "register_email_done", "", "");
                            } else if (code == 506) { // 邮箱已注册
                                LogUtil.logVerbose("该账号已经被注册，提示用户去登录");
                                RegisterFragment.this.showLoginTips(R.string.email_register_tip_1, getString(R.string.email_register_tip_2), R.string.login_current_account, () -> navigateToLogin(request));
                            } else if (code == 505) {
                                LogUtil.logVerbose("系统禁用账户，错误代码505===");
                                RegisterFragment.this.showLoginTips(com.altavan.commlib.R.string.app_prompt, getString(com.altavan.mall.R.string.mall_text_128), R.string.tips_action_i_know, null);
                            } else {
                                LogUtil.logVerbose("邮箱注册报错: " + msg);
                                RegisterFragment.this.showLoginTips(com.altavan.commlib.R.string.app_prompt, msg, R.string.tips_action_i_know, null);
                            }
                        }

                        private void navigateToLogin(ReqMailRegister request) {
                            Bundle bundle = new Bundle();
                            bundle.putString("data", request.email);
                            getLoginHost().showFragment(bundle, EmailLoginFragment.class);
                        }
                    });

        } else {
            showToast(getString(R.string.account_pwd_notnull));
        }
    }

    /**
     * The null checks cover calls made before initView has bound the views.
     */
    public void clearInputs() {
        if (emailInput != null && passwordInput != null) {
            emailInput.clearText();
            passwordInput.clearText();
        }
    }

    @Override
    public String getName() {
        return "注册界面";
    }

    @Override
    public void setListeners() {
        setupHasAccountText();
        setupAgreementText();
        // The page view event is uploaded every time setListeners runs, not once per fragment
        // instance.
        ClickEventUp.INSTANCE.eventUpload(AppUtil.getDeviceId(requireContext()), "", "register_page1_view", "", "");
    }

    public final void setupHasAccountText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.has_account));
        // A tap pops the current back stack entry and then pushes EmailLoginFragment, so back from
        // the login screen skips this registration screen; the inputs are cleared first because
        // this instance stays cached.
        builder.append(getString(R.string.login), new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                clearInputs();
                ((LoginHostActivity) getActivity()).getSupportFragmentManager().popBackStack();
                getLoginHost().showFragment(null, EmailLoginFragment.class);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#574F61"));
                ds.setUnderlineText(true);
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hasAccountText.setText(builder);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the text
        // is styled but not clickable.
        hasAccountText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupAgreementText() {
        SpannableStringBuilder signagreement = new SpannableStringBuilder();
        // Both links open PrivacyDescActivity and differ only in the number passed: 337 for the
        // user agreement link and 488 for the privacy policy link.
        signagreement.append(getText(R.string.login_agreement_prefix)).append(" ")
                .append(getString(R.string.privacy_desc_user_agreement), new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        PrivacyDescActivity.start(getContext(), 337);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.parseColor("#818181"));
                        ds.setUnderlineText(true);
                    }
                }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(" ")
                .append(getText(R.string.privacy_and))
                .append(" ")
                .append(getString(R.string.privacy_desc_privacy_policy), new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        PrivacyDescActivity.start(getContext(), 488);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.parseColor("#818181"));
                        ds.setUnderlineText(true);

                    }
                }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(signagreement);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();
        if (bundle != null) {
            final String address = bundle.getString("data");
            if (!TextUtils.isEmpty(address)) {
                emailInput.setText(address);
            }
        }
    }

    @Override
    public boolean isPrivacyAccepted() {
        return false;
    }
}
