/*
 * Holds typed references to a fragment layout's reward RecyclerView and its SwipeRefreshLayout. It
 * declares no bindable variables, so the constructor only stores the two views and passes the
 * component, root and slot count to ViewDataBinding.
 */
package com.altavan.mall.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class FragmentAllRewardBinding extends ViewDataBinding {
  public final RecyclerView rewardList;

  public final SwipeRefreshLayout refreshLayout;

  public FragmentAllRewardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rewardList, SwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rewardList = rewardList;
    this.refreshLayout = refreshLayout;
  }
}
