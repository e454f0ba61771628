/*
 * Connects LiveParamsActivity's views to its fields by view ID and sends clicks on six views to
 * the activity's one onViewClicked handler. The constructor runs on the UI thread with the root
 * view whose layout holds every ID. It looks up each view in turn and throws if one is missing or
 * has the wrong type. The view* fields keep the clickable views so that unbind() can remove their
 * listeners. unbind() then clears those references and the activity's fields, and a second call
 * throws.
 */
package com.altavan.sportdv.ui.live;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;
import com.altavan.sportdv.widgets.LiveParamsLayout;

public class LiveParamsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), and that null is how the guard in unbind() knows the bindings are
   * already cleared.
   */
  public LiveParamsActivity target;

  /**
   * Holds each clickable view, including ones with no activity field, so unbind() can detach its
   * listener.
   */
  public View viewTvTitle;

  public View viewLpPrivacy;

  public View viewFlStartPublish;

  public View viewTvBack;

  public View viewClWifi;

  public View viewClPlatform;

  @UiThread
  public LiveParamsActivity_ViewBinding(final LiveParamsActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message thrown when tv_title is absent
    // from source.
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onViewClicked'");
    // tvTitle is both a field and a click source, so it is found untyped once, then checked as a
    // TextView, and the same view gets the listener.
    target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    viewTvTitle = view;
    // Each listener passes the clicked view to onViewClicked, so the activity must branch on the
    // view's ID, and the debouncing base drops a click that arrives before it re-enables itself on
    // the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvSsid = Utils.findRequiredViewAsType(source, R.id.tv_ssid, "field 'tvSsid'", TextView.class);
    target.ivPlatformAvatar = Utils.findRequiredViewAsType(source, R.id.iv_platform_avatar, "field 'ivPlatformAvatar'", ImageView.class);
    target.tvPlatformUsername = Utils.findRequiredViewAsType(source, R.id.tv_platform_username, "field 'tvPlatformUsername'", TextView.class);
    target.etPublishDesc = Utils.findRequiredViewAsType(source, R.id.et_publish_desc, "field 'etPublishDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lp_privacy, "field 'lpPrivacy' and method 'onViewClicked'");
    // The type check fails unless the layout's lp_privacy is a LiveParamsLayout.
    target.lpPrivacy = Utils.castView(view, R.id.lp_privacy, "field 'lpPrivacy'", LiveParamsLayout.class);
    viewLpPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvStartPublish = Utils.findRequiredViewAsType(source, R.id.tv_start_publish, "field 'tvStartPublish'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_start_publish, "field 'flStartPublish' and method 'onViewClicked'");
    target.flStartPublish = Utils.castView(view, R.id.fl_start_publish, "field 'flStartPublish'", FrameLayout.class);
    viewFlStartPublish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tv_back has no activity field, so only the listener and the holder reference are set.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    viewTvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_wifi, "method 'onViewClicked'");
    viewClWifi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_platform, "method 'onViewClicked'");
    viewClPlatform = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveParamsActivity target = this.target;
    // Makes unbind() single-use, because the holder fields below would already be null on a second
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSsid = null;
    target.ivPlatformAvatar = null;
    target.tvPlatformUsername = null;
    target.etPublishDesc = null;
    target.lpPrivacy = null;
    target.tvStartPublish = null;
    target.flStartPublish = null;

    // Removing the listeners drops the views' references to the activity that each anonymous
    // listener captures.
    viewTvTitle.setOnClickListener(null);
    viewTvTitle = null;
    viewLpPrivacy.setOnClickListener(null);
    viewLpPrivacy = null;
    viewFlStartPublish.setOnClickListener(null);
    viewFlStartPublish = null;
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewClWifi.setOnClickListener(null);
    viewClWifi = null;
    viewClPlatform.setOnClickListener(null);
    viewClPlatform = null;
  }
}
