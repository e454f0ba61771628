/*
 * Holds typed references to the goods list screen's views: a container layout, a back button, a
 * swipe recycler view and the pull-to-refresh layout. The subclass constructor picks each view
 * from its mapped slot and sets each final field once.
 */
package com.altavan.mall.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public abstract class ActivityGoodsListBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final AlphaImageButton btnBack;

  @NonNull
  public final SwipeRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  public ActivityGoodsListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rootLayout, AlphaImageButton btnBack, SwipeRecyclerView recyclerView,
      SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.btnBack = btnBack;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }
}
