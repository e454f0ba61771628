/*
 * Binds the views of a registration screen to fields of a RegisterFragment and routes back and
 * join button clicks to its appBackClick and appJoinClick methods. The constructor looks up every
 * view in the given root view at once, and unbind later clears those fields and click listeners.
 * Calls must come in that order, and unbind runs only once per binding.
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

public class RegisterFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which then serves as the marker that the bindings are already
     * cleared.
     */
    public RegisterFragment target;

    /**
     * The clickable views are kept here so unbind can detach their listeners.
     */
    public View btnBackView;
    public View btnJoinView;

    @UiThread
    public RegisterFragment_ViewBinding(RegisterFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no view with this id; the description text is used in that
        // error message.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'appBackClick'");
        target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
        btnBackView = view;
        // ButterKnife's debouncing listener suppresses rapid repeated clicks before calling
        // doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.appBackClick();
            }
        });
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditTextMoveClearView.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditTextMoveClearView.class);
        view = Utils.findRequiredView(source, R.id.btn_join, "field 'btnJoin' and method 'appJoinClick'");
        target.btnJoin = Utils.castView(view, R.id.btn_join, "field 'btnJoin'", Button.class);
        btnJoinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.appJoinClick();
            }
        });
        target.tvHasAccount = Utils.findRequiredViewAsType(source, R.id.tv_has_account, "field 'tvHasAccount'", TextView.class);
        target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
        target.cbAgreement = Utils.findRequiredViewAsType(source, R.id.cb_agreement, "field 'cbAgreement'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterFragment target = this.target;
        // A second unbind call fails here instead of touching null views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.etEmail = null;
        target.etPassword = null;
        target.btnJoin = null;
        target.tvHasAccount = null;
        target.tvAgreement = null;
        target.cbAgreement = null;

        // Removing the listeners stops the views from keeping the fragment reachable through the
        // anonymous listeners, which hold the target.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
        btnJoinView.setOnClickListener(null);
        btnJoinView = null;

    }
}
