/*
 * Wires a SettingActivity's views and click handlers to an inflated layout, and undoes that wiring
 * on unbind. The constructor looks up each required view in the source hierarchy by resource id
 * and stores the typed ones in the activity's fields. It also attaches a debouncing listener to
 * ten clickable views, and all ten forward to the activity's single onViewClicked method, which
 * must tell them apart by the clicked view. Those ten views are also kept in this object's own
 * fields so unbind can later detach their listeners. The constructor must run on the UI thread
 * before the activity reads its view fields, and unbind can succeed only once.
 */
package com.altavan.sportdv.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.commlib.widget.StatusBarHolderView;
import com.altavan.sportdv.R;

/**
 * SettingActivity绑定
 */
public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * The activity that receives the bound views; unbind sets it to null, and that null is how a
     * second unbind call is detected.
     */
    public SettingActivity target;

    /**
     * These clicked views are kept only so unbind can clear their listeners; the settings rows and
     * follow icons have no field on the activity, so this is the only reference to them.
     */
    public View ivLeftButtonView;
    public View tvProfilePageView;
    public View tvAccountView;
    public View commonSettingView;
    public View noticeSettingView;
    public View aboutView;
    public View facebookView;
    public View instagramView;
    public View twitterView;
    public View youtubeView;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        target.statebar = Utils.findRequiredViewAsType(source, R.id.statebar, "field 'statebar'", StatusBarHolderView.class);
        // One lookup serves both the field and the click handler, and the description names both
        // so that a missing id reports every binding that needed it.
        View view = Utils.findRequiredView(source, R.id.iv_left_button, "field 'ivLeftButton' and method 'onViewClicked'");
        target.ivLeftButton = Utils.castView(view, R.id.iv_left_button, "field 'ivLeftButton'", ImageView.class);
        ivLeftButtonView = view;
        // The debouncing listener ignores a click that repeats too quickly before forwarding to
        // onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.clTitleBar = Utils.findRequiredViewAsType(source, R.id.cl_title_bar, "field 'clTitleBar'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_profile_page, "field 'tvProfilePage' and method 'onViewClicked'");
        target.tvProfilePage = Utils.castView(view, R.id.tv_profile_page, "field 'tvProfilePage'", TextView.class);
        tvProfilePageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_account, "field 'tvAccount' and method 'onViewClicked'");
        target.tvAccount = Utils.castView(view, R.id.tv_account, "field 'tvAccount'", TextView.class);
        tvAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // This row has no activity field, so only the listener is attached and the view is kept
        // here for unbind.
        view = Utils.findRequiredView(source, R.id.tv_common_setting, "method 'onViewClicked'");
        commonSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_notice_setting, "method 'onViewClicked'");
        noticeSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_about, "method 'onViewClicked'");
        aboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // All four follow icons share one handler, so onViewClicked must distinguish them by the
        // clicked view's id.
        view = Utils.findRequiredView(source, R.id.iv_follow_facebook, "method 'onViewClicked'");
        facebookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_follow_instagram, "method 'onViewClicked'");
        instagramView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_follow_twitter, "method 'onViewClicked'");
        twitterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_follow_youtube, "method 'onViewClicked'");
        youtubeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second call finds target already null and fails at once instead of clearing fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so this binding no longer holds the activity even if a later step throws.
        this.target = null;

        // Nulling the activity's fields drops its references into the view hierarchy.
        target.statebar = null;
        target.ivLeftButton = null;
        target.tvTitle = null;
        target.clTitleBar = null;
        target.tvProfilePage = null;
        target.ivAvatar = null;
        target.tvAccount = null;

        // Listeners are removed before the views are dropped because each anonymous listener
        // captures the activity through target.
        ivLeftButtonView.setOnClickListener(null);
        ivLeftButtonView = null;
        tvProfilePageView.setOnClickListener(null);
        tvProfilePageView = null;
        tvAccountView.setOnClickListener(null);
        tvAccountView = null;
        commonSettingView.setOnClickListener(null);
        commonSettingView = null;
        noticeSettingView.setOnClickListener(null);
        noticeSettingView = null;
        aboutView.setOnClickListener(null);
        aboutView = null;
        facebookView.setOnClickListener(null);
        facebookView = null;
        instagramView.setOnClickListener(null);
        instagramView = null;
        twitterView.setOnClickListener(null);
        twitterView = null;
        youtubeView.setOnClickListener(null);
        youtubeView = null;
    }
}
