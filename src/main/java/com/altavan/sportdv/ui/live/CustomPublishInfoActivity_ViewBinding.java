/*
 * Binds CustomPublishInfoActivity's title, SSID and stream-URL views and routes clicks from three
 * views to its single onViewClicked handler. The constructor finds each view in the root view,
 * stores it on the activity or in this object, and installs debouncing click listeners. unbind()
 * clears the activity fields, removes those listeners and can run only once.
 */
package com.altavan.sportdv.ui.live;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class CustomPublishInfoActivity_ViewBinding implements Unbinder {
  public CustomPublishInfoActivity target;

  /**
   * Kept here, not only on the activity, so unbind() can remove the listener from this view.
   */
  public View flStartPublishView;

  public View tvBackView;

  public View clWifiView;

  @UiThread
  public CustomPublishInfoActivity_ViewBinding(CustomPublishInfoActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSsid = Utils.findRequiredViewAsType(source, R.id.tv_ssid, "field 'tvSsid'", TextView.class);
    target.etStreamUrl = Utils.findRequiredViewAsType(source, R.id.et_stream_url, "field 'etStreamUrl'", EditText.class);
    // Looked up as a plain View first so the same lookup serves both the typed field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.fl_start_publish, "field 'flStartPublish' and method 'onViewClicked'");
    target.flStartPublish = Utils.castView(view, R.id.fl_start_publish, "field 'flStartPublish'", FrameLayout.class);
    flStartPublishView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled, so a rapid double tap fires once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All three listeners call the same method, which must tell the views apart, for example
        // by the clicked view's id.
        target.onViewClicked(clicked);
      }
    });
    // Only a listener is bound for this id; the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_wifi, "method 'onViewClicked'");
    clWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomPublishInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSsid = null;
    target.etStreamUrl = null;
    target.flStartPublish = null;

    // Removing the listener breaks the reference from the view back to the activity.
    flStartPublishView.setOnClickListener(null);
    flStartPublishView = null;
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    clWifiView.setOnClickListener(null);
    clWifiView = null;
  }
}
