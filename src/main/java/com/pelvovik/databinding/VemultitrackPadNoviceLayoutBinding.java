/*
 * Keeps a RelativeLayout root in a public, non-final field and returns it unchanged from getRoot
 * as the binding's root view.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 引导页——平板
 */
public final class VemultitrackPadNoviceLayoutBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
