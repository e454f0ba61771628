/*
 * Holds typed references to the reward screen's views: a back button, a tab strip and a paged
 * view. A subclass looks the views up and passes them to the constructor, which sets each final
 * field once.
 */
package com.altavan.mall.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.altavan.commlib.widget.alpha.AlphaImageButton;

public abstract class ActivityAllRewardBinding extends ViewDataBinding {
  @NonNull
  public final AlphaImageButton btnBack;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  public ActivityAllRewardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AlphaImageButton btnBack, TabLayout tabLayout, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }
}
