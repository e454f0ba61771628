/*
 * Stores a RelativeLayout root in a public, non-final field; getRoot returns that stored reference
 * directly, typed as RelativeLayout.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 裁剪——平板
 */
public final class VemultitrackPadCropRootBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
