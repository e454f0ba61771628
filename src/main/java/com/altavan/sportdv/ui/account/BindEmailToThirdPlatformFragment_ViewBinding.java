/*
 * Finds the bind-email screen's views under a given root view and stores them on the fragment's
 * fields. It also routes taps on the login and back buttons to the fragment's loginClick and
 * backApp methods. The constructor runs on the UI thread once the layout exists. unbind reverses
 * every field assignment and listener, and a second call to unbind throws.
 */
package com.altavan.sportdv.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;
import com.altavan.sportdv.widgets.EditTextMoveClearView;

public class BindEmailToThirdPlatformFragment_ViewBinding implements Unbinder {
    public BindEmailToThirdPlatformFragment target;

    public View btnLoginView;
    /**
     * The back button has no field on the fragment, so this reference is the only way unbind can
     * reach the view to detach its listener.
     */
    public View btnBackView;

    @UiThread
    public BindEmailToThirdPlatformFragment_ViewBinding(final BindEmailToThirdPlatformFragment target, View view) {
        this.target = target;

        target.mUserHead = Utils.findRequiredViewAsType(view, R.id.user_head, "field 'mUserHead'", AppCompatImageView.class);
        target.mThirdPlatformText = Utils.findRequiredViewAsType(view, R.id.third_platform_text, "field 'mThirdPlatformText'", TextView.class);
        target.mEtEmail = Utils.findRequiredViewAsType(view, R.id.et_email, "field 'mEtEmail'", EditTextMoveClearView.class);
        target.mEtPassword = Utils.findRequiredViewAsType(view, R.id.et_password, "field 'mEtPassword'", EditTextMoveClearView.class);
        // One lookup serves both the mBtnLogin field and the click handler. If the view is
        // missing, the lookup throws with this description instead of returning null, so binding
        // stops at that point.
        View view1 = Utils.findRequiredView(view, R.id.btn_login, "field 'mBtnLogin' and method 'loginClick'");
        target.mBtnLogin = Utils.castView(view1, R.id.btn_login, "field 'mBtnLogin'", Button.class);
        btnLoginView = view1;
        // The debouncing listener drops repeated taps in quick succession, so loginClick is not
        // started twice by one rapid double tap.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.loginClick();
            }
        });
        View view2 = Utils.findRequiredView(view, R.id.btn_back, "method 'backApp'");
        btnBackView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                target.backApp();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BindEmailToThirdPlatformFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before anything else means a second unbind call fails at the check
        // above instead of clearing fields again.
        this.target = null;

        target.mUserHead = null;
        target.mThirdPlatformText = null;
        target.mEtEmail = null;
        target.mEtPassword = null;
        target.mBtnLogin = null;

        // Removing the listeners drops the anonymous classes' hold on the fragment, so the views
        // no longer keep it reachable.
        btnLoginView.setOnClickListener(null);
        btnLoginView = null;
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
