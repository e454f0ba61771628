/*
 * Holds a ReboundHScrollView as the root in a public, mutable field; getRoot returns it directly,
 * typed as that scroll view class.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelvovik.ui.ReboundHScrollView;

/**
 * 主页面菜单
 */
public final class VemultitrackMainMenuLayoutBinding implements ViewBinding {
  public ReboundHScrollView rootView;

  @Override
  @NonNull
  public ReboundHScrollView getRoot() {
    return rootView;
  }
}
