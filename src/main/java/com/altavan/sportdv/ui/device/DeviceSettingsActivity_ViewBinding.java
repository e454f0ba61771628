/*
 * Finds the views of a DeviceSettingsActivity layout inside a source view, stores them in the
 * activity's fields, and sends clicks on the title and left-button views to the activity's
 * onViewClicked through debouncing listeners. a() undoes this by nulling the fields and detaching
 * both listeners, so it must follow the constructor and can succeed only once.
 */
package com.altavan.sportdv.ui.device;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class DeviceSettingsActivity_ViewBinding implements Unbinder {
  public DeviceSettingsActivity target;

  public View viewTitle;

  public View viewLeftButton;

  @UiThread
  public DeviceSettingsActivity_ViewBinding(final DeviceSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.rvSettings = Utils.findRequiredViewAsType(source, R.id.rv_settings, "field 'rvSettings'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    // One lookup serves both the tvTitle field and its click handler, which is why the message
    // names both.
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onViewClicked'");
    target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Kept so a() can detach this listener later.
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The left button gets only a click listener and no field on the target.
    view = Utils.findRequiredView(source, R.id.iv_left_button, "method 'onViewClicked'");
    viewLeftButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void a() {
    DeviceSettingsActivity target = this.target;
    // The first call nulls target, so any second call fails here.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvSettings = null;
    target.refreshLayout = null;
    target.tvTitle = null;

    // Removing the listeners drops the anonymous classes' captured reference to the activity.
    viewTitle.setOnClickListener(null);
    viewTitle = null;
    viewLeftButton.setOnClickListener(null);
    viewLeftButton = null;
  }
}
