/*
 * Base binding for the order-list screen: it holds the bar, back button, swipe recycler view and
 * refresh layout, each assigned once in the constructor.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public abstract class ActivityOrderListBinding extends ViewDataBinding {
  public final RelativeLayout barLayout;

  public final AlphaImageButton backButton;

  public final SwipeRecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefresh;

  public ActivityOrderListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout barLayout, AlphaImageButton backButton, SwipeRecyclerView recyclerView,
      SwipeRefreshLayout swipeRefresh) {
    // The local field count sets how many observable slots ViewDataBinding reserves for this
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.barLayout = barLayout;
    this.backButton = backButton;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }
}
