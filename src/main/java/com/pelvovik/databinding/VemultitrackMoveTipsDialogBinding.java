/*
 * Holds a LinearLayout root in a public, non-final field and returns it unchanged from getRoot as
 * the binding's root view.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 移动的提示引导页面
 */
public final class VemultitrackMoveTipsDialogBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
