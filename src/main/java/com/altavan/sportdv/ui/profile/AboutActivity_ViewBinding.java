/*
 * Connects AboutActivity to its inflated layout. The constructor looks up each view by resource id
 * inside source and stores it in the matching field of target. For clickable views it also
 * installs a debouncing listener that forwards to target.onViewClicked with the tapped view. The
 * View fields keep those clickable views so unbind can later detach their listeners. Build the
 * binding once on the UI thread after the layout is in source, and unbind at most once, because a
 * second unbind throws.
 */
package com.altavan.sportdv.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class AboutActivity_ViewBinding implements Unbinder {
    /**
     * This is the activity whose fields get filled; unbind sets it to null, and that null is how a
     * repeated unbind is detected.
     */
    public AboutActivity target;

    /**
     * This field is kept only so unbind can remove this view's click listener; the other six View
     * fields do the same for their views.
     */
    public View leftButtonView;

    public View appIconView;

    public View versionNameView;

    public View evaluateView;

    public View userAgreementView;

    public View privacyPolicyView;

    public View checkVersionView;

    @UiThread
    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from source, and the message includes the
        // description string. A layout missing any of these ids therefore fails at binding time
        // instead of leaving a null field.
        view = Utils.findRequiredView(source, R.id.iv_left_button, "field 'ivLeftButton' and method 'onViewClicked'");
        // castView checks that the found view is an ImageView, so a wrong widget type in the
        // layout fails here rather than at first use.
        target.ivLeftButton = Utils.castView(view, R.id.iv_left_button, "field 'ivLeftButton'", ImageView.class);
        leftButtonView = view;
        // The debouncing listener drops a click that arrives before its main-thread re-enable has
        // run, so a quick double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The title is only looked up and assigned; it gets no listener and so needs no View field
        // to clean up.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_app_icon, "field 'ivAppIcon' and method 'onViewClicked'");
        target.ivAppIcon = Utils.castView(view, R.id.iv_app_icon, "field 'ivAppIcon'", ImageView.class);
        appIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Each remaining clickable view repeats the same steps: find, cast, remember and listen.
        // All of them forward to the one onViewClicked, with the tapped view as the argument.
        view = Utils.findRequiredView(source, R.id.tv_version_name, "field 'tvVersionName' and method 'onViewClicked'");
        target.tvVersionName = Utils.castView(view, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
        versionNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_evaluate, "field 'tvEvaluate' and method 'onViewClicked'");
        target.tvEvaluate = Utils.castView(view, R.id.tv_evaluate, "field 'tvEvaluate'", TextView.class);
        evaluateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_user_agreement, "field 'tvUserAgreement' and method 'onViewClicked'");
        target.tvUserAgreement = Utils.castView(view, R.id.tv_user_agreement, "field 'tvUserAgreement'", TextView.class);
        userAgreementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy' and method 'onViewClicked'");
        target.tvPrivacyPolicy = Utils.castView(view, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy'", TextView.class);
        privacyPolicyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_check_version, "field 'tvCheckVersion' and method 'onViewClicked'");
        target.tvCheckVersion = Utils.castView(view, R.id.tv_check_version, "field 'tvCheckVersion'", TextView.class);
        checkVersionView = view;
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
        // The target is copied to a local first so its fields can still be cleared after
        // this.target is reset.
        AboutActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Resetting the target before any other cleanup makes a second unbind fail at the check
        // above instead of touching stale fields.
        this.target = null;

        // Nulling all eight fields stops the activity from holding views of a layout that is being
        // torn down.
        target.ivLeftButton = null;
        target.tvTitle = null;
        target.ivAppIcon = null;
        target.tvVersionName = null;
        target.tvEvaluate = null;
        target.tvUserAgreement = null;
        target.tvPrivacyPolicy = null;
        target.tvCheckVersion = null;

        // Removing each listener matters because the anonymous listeners capture target, so a view
        // that outlives the binding would otherwise keep the activity reachable.
        leftButtonView.setOnClickListener(null);
        leftButtonView = null;
        appIconView.setOnClickListener(null);
        appIconView = null;
        versionNameView.setOnClickListener(null);
        versionNameView = null;
        evaluateView.setOnClickListener(null);
        evaluateView = null;
        userAgreementView.setOnClickListener(null);
        userAgreementView = null;
        privacyPolicyView.setOnClickListener(null);
        privacyPolicyView = null;
        checkVersionView.setOnClickListener(null);
        checkVersionView = null;
    }
}
