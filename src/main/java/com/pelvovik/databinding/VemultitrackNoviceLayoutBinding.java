/*
 * Exposes a RelativeLayout root through a public, mutable field; getRoot returns the field's
 * current value without any lookup.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 引导页
 */
public final class VemultitrackNoviceLayoutBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
