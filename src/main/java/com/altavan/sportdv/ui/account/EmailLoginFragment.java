/*
 * Drives email-and-password sign-in and the forgotten-password request inside the login host.
 * initView binds the views and wires text watchers that keep the login button enabled only while
 * both fields hold text. It also registers a back handler. setListeners and onStart prefill the
 * email, either from saved preferences or from a "data" argument. A login click validates the
 * input locally, then chains a token request into a user-info request and hands the result to the
 * host. Server errors either offer to open RegisterFragment with the typed email or show the
 * server message. The forgot-password click checks the account, asks the server to send a reset
 * email, and shows a bottom dialog with the address in bold.
 */
package com.altavan.sportdv.ui.account;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.BarUtils;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.internal.BackgroundHelper;
import com.mylhyl.circledialog.res.drawable.CircleDrawable;
import com.altavan.analytics.AnalyticsHelper;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.exception.ApiException;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.listener.MyTextWatcher;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.MainActivity;
import com.altavan.sportdv.ui.privacy.PrivacyDescActivity;
import com.altavan.sportdv.utils.SPUtils;
import com.altavan.sportdv.widgets.EditTextMoveClearView;
import com.altavan.user.bean.UserInfo;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class EmailLoginFragment extends BaseLoginFragment implements View.OnClickListener {

    /**
     * View references filled by bindViews. They stay null until initView has run, which is why
     * clearInputs checks the two inputs before touching them.
     */
    public ImageView backButton;
    public EditTextMoveClearView emailInput;
    public EditTextMoveClearView passwordInput;
    public Button loginButton;
    public TextView forgotPasswordView;
    public TextView noSignUpView;
    public TextView toSignUpView;
    public TextView agreementView;
    public CheckBox agreementCheckBox;

    @Override
    public String getName() {
        return "邮箱登录界面";
    }

    @Override
    public boolean isPrivacyAccepted() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_email_login;
    }

    /**
     * Looks up every view from the inflated root and sends clicks on back, login, forgot-password
     * and sign-up to onClick. The other bound views get no listener here.
     */
    private void bindViews(View root) {
        backButton = root.findViewById(R.id.btn_back);
        emailInput = root.findViewById(R.id.et_email);
        passwordInput = root.findViewById(R.id.et_password);
        loginButton = root.findViewById(R.id.btn_login);
        forgotPasswordView = root.findViewById(R.id.tv_forgot_pwd);
        noSignUpView = root.findViewById(R.id.tv_no_sign_up);
        toSignUpView = root.findViewById(R.id.tv_to_sign_up);
        agreementView = root.findViewById(R.id.tv_agreement);
        agreementCheckBox = root.findViewById(R.id.cb_agreement);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        toSignUpView.setOnClickListener(this);
    }

    /**
     * Builds the agreement line as prefix, user agreement link, connector and privacy policy link,
     * separated by single spaces. Each link is a ClickableSpan that opens PrivacyDescActivity with
     * its own code (337 or 488) and is drawn grey and underlined instead of in the default link
     * colour.
     */
    private void setupAgreementText() {
        SpannableStringBuilder spannable = new SpannableStringBuilder()
                .append(getText(R.string.login_agreement_prefix))
                .append(" ")
                .append(getString(R.string.privacy_desc_user_agreement), new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        PrivacyDescActivity.start(getContext(), 337);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#818181"));
                        ds.setUnderlineText(true);
                    }
                }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(" ")
                .append(getText(R.string.privacy_and))
                .append(" ")
                .append(getString(R.string.privacy_desc_privacy_policy), new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        PrivacyDescActivity.start(getContext(), 488);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#818181"));
                        ds.setUnderlineText(true);
                    }
                }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, so
        // the two links would be drawn but would not respond.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initView() {
        BarUtils.setStatusBarLightMode(requireActivity(), true);
        bindViews(requireView());
        // Starts disabled because both fields begin empty. The watchers below re-evaluate it on
        // every edit.
        loginButton.setEnabled(false);
        emailInput.setTextWatcher(
                new MyTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Emptying the email also wipes the password, so an old password is not
                        // left paired with a newly typed address.
                        if (TextUtils.isEmpty(s)) {
                            passwordInput.clearText();
                        }
                        updateLoginButtonState();
                    }
                });
        passwordInput.setTextWatcher(
                new MyTextWatcher() {
                    @Override
                    public void afterTextChanged(final Editable s) {
                        updateLoginButtonState();
                    }
                });
        setupAgreementText();
        // The callback is registered with this fragment as lifecycle owner, so it only intercepts
        // back presses while the fragment's lifecycle is active.
        requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(
                        this,
                        new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                // When the host was entered with the "TO_REGISTER" tag, back opens
                                // MainActivity on page 0 and finishes the host. Otherwise the
                                // callback disables itself before popping, so later back presses
                                // are handled by the dispatcher's other handlers.
                                if (LoginHostActivity.entryTag.equals("TO_REGISTER")) {
                                    MainActivity.startWithPage(requireActivity(), 0);
                                    getLoginHost().finish();
                                } else {
                                    setEnabled(false);
                                    getLoginHost().getSupportFragmentManager().popBackStack();
                                }
                            }
                        });
    }

    public final SpannableStringBuilder buildResetEmailMessage() {
        final String emailAddress = emailInput.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        final String fullMessage =
                getString(R.string.login_send_reset_pwd_email_content, emailAddress);
        builder.append(fullMessage);
        final int emailStart = fullMessage.indexOf(emailAddress);
        builder.setSpan(
                new StyleSpan(Typeface.BOLD),
                emailStart,
                emailStart + emailAddress.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Checks untrimmed text, so a field holding only spaces still enables the button. submitLogin
     * then trims it and rejects it with the empty-field toast.
     */
    public final void updateLoginButtonState() {
        String email = emailInput.getText();
        String pwd = passwordInput.getText();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * The null guard lets callers clear the form even before bindViews has assigned the inputs.
     */
    public void clearInputs() {
        if (emailInput == null || passwordInput == null) {
            return;
        }
        emailInput.clearText();
        passwordInput.clearText();
    }

    /**
     * Runs three local checks in order, stopping at the first failure with its own toast: both
     * trimmed fields non-empty, a password of at least 6 characters, and an email containing "@".
     * For example, "ab" with "12345" fails the length check before the "@" check is reached.
     */
    public final void submitLogin() {
        final String email = emailInput.getText().trim();
        final String password = passwordInput.getText().trim();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showToast(getString(R.string.account_pwd_notnull));
            return;
        }
        if (password.length() < 6) {
            showToast(getString(R.string.password_verification));
            return;
        }
        if (!email.contains("@")) {
            showToast(getString(R.string.login_email_format_error));
            return;
        }
        // The login call yields a token. flatMap feeds it into the user-info request and copies it
        // onto the returned UserInfo, so the host receives one object carrying both.
        // composeIoScheduler sets the threads, and autoDispose ties the chain to this fragment so
        // it is disposed with it.
        HttpMethods.getInstance()
                .getCnestApi()
                .login(email, password)
                .compose(RxUtils.handleDataResult())
                .flatMap(
                        token -> HttpMethods.getInstance()
                                .getCnestApi()
                                .getUserInfoByToken(token)
                                .compose(RxUtils.handleDataResult())
                                .doOnNext(userInfo -> userInfo.setToken(token)))
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(
                        new HttpObserver<UserInfo>(this) {
                            @Override
                            public void onNext(UserInfo data) {
                                getLoginHost().handleLoginSuccess(data);
                            }

                            @Override
                            public void onErrorMsg(int error, String errorMsg) {
                                // Error code 510 gets a dialog whose action opens registration
                                // prefilled with the email just entered. Every other error shows
                                // the server message with a plain acknowledge button and is
                                // reported to the host as a login failure.
                                if (error == 510) {
                                    showLoginTips(
                                            R.string.tips_title,
                                            getString(R.string.email_login_tip_1),
                                            R.string.register_current_account,
                                            () -> goToRegister(email));
                                } else {
                                    showLoginTips(
                                            com.altavan.commlib.R.string.app_prompt,
                                            errorMsg,
                                            R.string.tips_action_i_know,
                                            null);
                                    getLoginHost().reportLoginFailure(errorMsg);
                                }
                            }

                            // Passes the email under the "data" key, the same key onStart reads to
                            // prefill the address on this screen.
                            public final void goToRegister(String emailValue) {
                                Bundle bundle = new Bundle();
                                bundle.putString("data", emailValue);
                                getLoginHost().showFragment(bundle, RegisterFragment.class);
                            }
                        });
    }

    /**
     * Runs on every start, not only the first. A non-empty "data" argument therefore overwrites
     * the email field each time the fragment starts again.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        if (arguments != null) {
            String bundleData = arguments.getString("data");
            if (!TextUtils.isEmpty(bundleData)) {
                emailInput.setText(bundleData);
            }
        }
    }

    /**
     * setFlags replaces all paint flags with underline alone, which drops anti-aliasing, so
     * anti-aliasing is switched back on right after each call.
     */
    @Override
    public void setListeners() {
        forgotPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordView.getPaint().setAntiAlias(true);
        toSignUpView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        toSignUpView.getPaint().setAntiAlias(true);
        // Prefills the email stored under "SP_USER_EMAIL", or leaves the field empty when nothing
        // is stored.
        String lastEmail = SPUtils.getString("SP_USER_EMAIL", "");
        emailInput.setText(lastEmail);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Matches the back-press callback, except that it does not disable that callback before
        // popping.
        if (id == R.id.btn_back) {
            if (LoginHostActivity.entryTag.equals("TO_REGISTER")) {
                MainActivity.startWithPage(requireActivity(), 0);
                getLoginHost().finish();
            } else {
                getLoginHost().getSupportFragmentManager().popBackStack();
            }
        } else if (id == R.id.btn_login) {
            // The analytics event is logged on every click, before submitLogin has validated
            // anything.
            AnalyticsHelper.INSTANCE.logEvent("点击“登录”按钮", null);
            submitLogin();
        } else if (id == R.id.tv_forgot_pwd) {
            // The forgot-password path repeats only the empty and "@" checks from submitLogin,
            // since no password is needed.
            final String email = emailInput.getText().trim();
            if (TextUtils.isEmpty(email)) {
                showToast(getString(R.string.email_notnull));
                return;
            }
            if (!email.contains("@")) {
                showToast(getString(R.string.login_email_format_error));
                return;
            }
            AnalyticsHelper.INSTANCE.logEvent("点击“忘记了您的密码”按钮", null);
            // checkEmail runs first, and its result only gates the chain. flatMap then calls
            // forgetPassword, and checkDataResultError sends a failed reset to onErrorMsg rather
            // than onNext. Like the login request, the chain is disposed with the fragment.
            HttpMethods.getInstance()
                    .getCnestApi()
                    .checkEmail(email)
                    .doOnNext(
                            response -> {
                                // A code of 201 from checkEmail becomes an ApiException thrown
                                // inside doOnNext. RxJava delivers it as an error, so
                                // forgetPassword is skipped and onErrorMsg receives 201.
                                if (response.getCode() == 201) {
                                    throw new ApiException(
                                            201,
                                            SportApplication.getInstance()
                                                    .getString(R.string.account_not_exist));
                                }
                            })
                    .flatMap(
                            response -> HttpMethods.getInstance()
                                    .getCnestApi()
                                    .forgetPassword(email)
                                    .compose(RxUtils.checkDataResultError()))
                    .compose(RxUtils.composeIoScheduler())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(
                            new HttpObserver<Object>(this) {
                                @Override
                                public void onNext(Object data) {
                                    LogUtil.logError("发送重置验证码成功 ：" + email);
                                    final CircleDialog.Builder builder = new CircleDialog.Builder();
                                    // Shows a bottom-anchored dialog whose body gets a white
                                    // background rounded by 15 mm converted to pixels for this
                                    // screen. Its confirm button only dismisses the dialog.
                                    builder.configDialog(params -> params.gravity = Gravity.BOTTOM)
                                            .setBodyView(
                                                    R.layout.dialog_bottom_forget_password,
                                                    holder -> {
                                                        CircleDrawable drawable =
                                                                new CircleDrawable(
                                                                        Color.WHITE,
                                                                        AutoSizeUtils.mm2px(
                                                                                requireContext(),
                                                                                15));
                                                        BackgroundHelper.handleBackground(
                                                                holder.getDialogView(), drawable);
                                                        holder.setText(
                                                                R.id.tv_title,
                                                                R.string
                                                                        .login_send_reset_pwd_email_title);
                                                        // The message is rebuilt from the email field when
                                                        // the dialog is shown, not from the trimmed value
                                                        // that was sent.
                                                        holder.setText(
                                                                R.id.tv_message,
                                                                buildResetEmailMessage());
                                                        holder.setText(R.id.btn_confirm, R.string.ok);
                                                        holder.findViewById(R.id.btn_confirm)
                                                                .setOnClickListener(
                                                                        v -> builder.dismiss());
                                                    })
                                            .show(getChildFragmentManager());
                                }

                                @Override
                                public void onErrorMsg(int code, String errorMsg) {
                                    // Code 201 here comes from the ApiException thrown after
                                    // checkEmail, so an unknown account gets the same register
                                    // offer as the login path. Other failures are logged with the
                                    // email and shown to the user.
                                    if (code == 201) {
                                        showLoginTips(
                                                R.string.tips_title,
                                                getString(R.string.email_login_tip_1),
                                                R.string.register_current_account,
                                                () -> goToRegister(email));
                                    } else {
                                        LogUtil.logError(
                                                "发送重置验证码失败\n eMail："
                                                        + email
                                                        + "\n error："
                                                        + errorMsg);
                                        showLoginTips(
                                                com.altavan.commlib.R.string.app_prompt,
                                                errorMsg,
                                                R.string.tips_action_i_know,
                                                null);
                                    }
                                }

                                public final void goToRegister(String emailVal) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", emailVal);
                                    getLoginHost().showFragment(bundle, RegisterFragment.class);
                                }
                            });
        } else if (id == R.id.tv_to_sign_up) {
            // Clears both fields and pops this screen off the back stack before showing
            // RegisterFragment with no bundle, so registration opens without a prefilled address.
            clearInputs();
            getLoginHost().getSupportFragmentManager().popBackStack();
            getLoginHost().showFragment(null, RegisterFragment.class);
        }
    }
}
