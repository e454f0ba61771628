/*
 * Binds AccountActivity's account screen views to fields on the activity and routes clicks on six
 * views to target.onViewClicked. It uses the same find, cast, store and listen steps as the other
 * binding, with debouncing listeners that pass the tapped view. Here the title is clickable. The
 * logout and delete-account views get a listener but no activity field, so only this binding
 * references them. unbind must run at most once; it clears the activity fields and then detaches
 * and drops each listener view.
 */
package com.altavan.sportdv.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.commlib.widget.StatusBarHolderView;
import com.altavan.sportdv.R;

public class AccountActivity_ViewBinding implements Unbinder {
    public AccountActivity target;

    public View leftButtonView;

    public View titleView;

    public View emailView;

    public View sendVerifyEmailView;

    public View logoutView;

    public View deleteAccountView;

    @UiThread
    public AccountActivity_ViewBinding(final AccountActivity target, View source) {
        this.target = target;

        View view;
        // statebar is display-only, so findRequiredViewAsType does the lookup and the type check
        // in one step and no listener or View field is kept.
        target.statebar = Utils.findRequiredViewAsType(source, R.id.statebar, "field 'statebar'", StatusBarHolderView.class);
        view = Utils.findRequiredView(source, R.id.iv_left_button, "field 'ivLeftButton' and method 'onViewClicked'");
        target.ivLeftButton = Utils.castView(view, R.id.iv_left_button, "field 'ivLeftButton'", ImageView.class);
        leftButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The title is registered for clicks here, so it needs a titleView field for unbind.
        view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onViewClicked'");
        target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        titleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_email, "field 'tvEmail' and method 'onViewClicked'");
        target.tvEmail = Utils.castView(view, R.id.tv_email, "field 'tvEmail'", TextView.class);
        emailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The email content and the verification tips are assigned without listeners; they fail
        // binding if missing or not TextViews.
        target.tvEmailContent = Utils.findRequiredViewAsType(source, R.id.tv_email_content, "field 'tvEmailContent'", TextView.class);
        target.tvVerifyEmailTips = Utils.findRequiredViewAsType(source, R.id.tv_verify_email_tips, "field 'tvVerifyEmailTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_send_verify_email, "field 'tvSendVerifyEmail' and method 'onViewClicked'");
        target.tvSendVerifyEmail = Utils.castView(view, R.id.tv_send_verify_email, "field 'tvSendVerifyEmail'", TextView.class);
        sendVerifyEmailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The RecyclerView is only assigned here; setting its adapter and contents is left to the
        // activity.
        target.rvThirdPlatfrom = Utils.findRequiredViewAsType(source, R.id.rv_third_platfrom, "field 'rvThirdPlatfrom'", RecyclerView.class);
        // The description names only the method because no activity field receives this view.
        // logoutView is the binding's sole reference to it, kept just to detach the listener
        // later.
        view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onViewClicked'");
        logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Like logout, delete-account is listener-only, with deleteAccountView as its single
        // reference in the binding.
        view = Utils.findRequiredView(source, R.id.tv_delete_account, "method 'onViewClicked'");
        deleteAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountActivity target = this.target;
        // A second call finds target already null and throws, so callers must not unbind twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only these eight fields exist on the activity; the two listener-only buttons have none
        // to clear.
        target.statebar = null;
        target.ivLeftButton = null;
        target.tvTitle = null;
        target.tvEmail = null;
        target.tvEmailContent = null;
        target.tvVerifyEmailTips = null;
        target.tvSendVerifyEmail = null;
        target.rvThirdPlatfrom = null;

        // Each of the six listener views is detached before being dropped, so no listener holding
        // the activity stays attached to a view.
        leftButtonView.setOnClickListener(null);
        leftButtonView = null;
        titleView.setOnClickListener(null);
        titleView = null;
        emailView.setOnClickListener(null);
        emailView = null;
        sendVerifyEmailView.setOnClickListener(null);
        sendVerifyEmailView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
        deleteAccountView.setOnClickListener(null);
        deleteAccountView = null;
    }
}
