/*
 * Binds the email-login layout to its fragment. Each required view is found under the root view,
 * cast to its expected widget type and written into a fragment field. The back, login,
 * forgot-password and sign-up views all share one debounced handler, onViewClicked, which receives
 * the tapped view so the fragment can tell them apart by id. unbind clears the same fields and
 * listeners in one pass and refuses to run twice.
 */
package com.altavan.sportdv.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;
import com.altavan.sportdv.widgets.EditTextMoveClearView;

/**
 * 邮箱登录
 */
public class EmailLoginFragment_ViewBinding implements Unbinder {

    public EmailLoginFragment target;
    /**
     * These are the four clickable views, held here so that unbind can still detach their
     * listeners after the fragment's own fields have been nulled.
     */
    public View btnBackView;
    public View btnLoginView;
    public View tvForgotPwdView;
    public View tvToSignUpView;

    @UiThread
    public EmailLoginFragment_ViewBinding(EmailLoginFragment target, View view) {
        this.target = target;
        // The description names both the field and the method, so the exception thrown for a
        // missing view says which binding failed. Views looked up after a failing lookup are never
        // assigned.
        View view1 = Utils.findRequiredView(view, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
        target.btnBack = Utils.castView(view1, R.id.btn_back, "field 'btnBack'", ImageView.class);
        btnBackView = view1;
        // Because onViewClicked gets the view itself, one method can serve all four listeners.
        // Repeated taps in quick succession are dropped by the debouncing listener.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view5) {
                target.onViewClicked(view5);
            }
        });
        target.etEmail = Utils.findRequiredViewAsType(view, R.id.et_email, "field 'etEmail'", EditTextMoveClearView.class);
        target.etPassword = Utils.findRequiredViewAsType(view, R.id.et_password, "field 'etPassword'", EditTextMoveClearView.class);
        View view2 = Utils.findRequiredView(view, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
        target.btnLogin = Utils.castView(view2, R.id.btn_login, "field 'btnLogin'", Button.class);
        btnLoginView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view5) {
                target.onViewClicked(view5);
            }
        });
        View view3 = Utils.findRequiredView(view, R.id.tv_forgot_pwd, "field 'tvForgotPwd' and method 'onViewClicked'");
        target.tvForgotPwd = Utils.castView(view3, R.id.tv_forgot_pwd, "field 'tvForgotPwd'", TextView.class);
        tvForgotPwdView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view5) {
                target.onViewClicked(view5);
            }
        });
        // tvNoSignUp is bound for display only and gets no listener, unlike its neighbour
        // tvToSignUp.
        target.tvNoSignUp = Utils.findRequiredViewAsType(view, R.id.tv_no_sign_up, "field 'tvNoSignUp'", TextView.class);
        View view4 = Utils.findRequiredView(view, R.id.tv_to_sign_up, "field 'tvToSignUp' and method 'onViewClicked'");
        target.tvToSignUp = Utils.castView(view4, R.id.tv_to_sign_up, "field 'tvToSignUp'", TextView.class);
        tvToSignUpView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view5) {
                target.onViewClicked(view5);
            }
        });
        // No listener is set on the agreement text or checkbox, so this binding adds no behaviour
        // to them beyond making them reachable as fields.
        target.tvAgreement = Utils.findRequiredViewAsType(view, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
        target.cbAgreement = Utils.findRequiredViewAsType(view, R.id.cb_agreement, "field 'cbAgreement'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EmailLoginFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes any later call fail at the check above instead of
        // clearing the fields a second time.
        this.target = null;

        target.btnBack = null;
        target.etEmail = null;
        target.etPassword = null;
        target.btnLogin = null;
        target.tvForgotPwd = null;
        target.tvNoSignUp = null;
        target.tvToSignUp = null;
        target.tvAgreement = null;
        target.cbAgreement = null;

        // The fragment's fields are already null at this point, so the retained View references
        // are the only remaining way to detach the listeners, whose anonymous classes capture the
        // fragment.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
        btnLoginView.setOnClickListener(null);
        btnLoginView = null;
        tvForgotPwdView.setOnClickListener(null);
        tvForgotPwdView = null;
        tvToSignUpView.setOnClickListener(null);
        tvToSignUpView = null;
    }
}
