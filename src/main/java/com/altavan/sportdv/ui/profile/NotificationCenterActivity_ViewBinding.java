/*
 * Finds the notification screen's views inside an inflated root, stores them in the given
 * activity's fields, and routes clicks on the back button and title bar to the activity's
 * onViewClicked. unbind later clears those fields and listeners. Create it once per root view and
 * call unbind once; a second call throws.
 */
package com.altavan.sportdv.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class NotificationCenterActivity_ViewBinding implements Unbinder {
  public NotificationCenterActivity target;

  /**
   * Kept only so unbind can detach this view's click listener.
   */
  public View leftButtonView;

  public View titleBarView;

  @UiThread
  public NotificationCenterActivity_ViewBinding(NotificationCenterActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing from source, this throws, and the quoted text names the field in the
    // error message.
    view = Utils.findRequiredView(source, R.id.iv_left_button, "field 'ivLeftButton' and method 'onViewClicked'");
    target.ivLeftButton = Utils.castView(view, R.id.iv_left_button, "field 'ivLeftButton'", ImageView.class);
    leftButtonView = view;
    // The debouncing listener drops taps that come in while an earlier tap is still being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cl_title_bar, "field 'clTitleBar' and method 'onViewClicked'");
    target.clTitleBar = Utils.castView(view, R.id.cl_title_bar, "field 'clTitleBar'", ConstraintLayout.class);
    titleBarView = view;
    // Both listeners call the same method with the clicked view, which is the only way
    // onViewClicked can tell the two sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationCenterActivity target = this.target;
    // Setting target to null first makes a repeated unbind fail here instead of touching fields
    // that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLeftButton = null;
    target.tvTitle = null;
    target.clTitleBar = null;
    target.recyclerView = null;
    target.refreshLayout = null;

    // Removing the listeners means these views no longer hold callbacks that reference the
    // activity.
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    titleBarView.setOnClickListener(null);
    titleBarView = null;
  }
}
