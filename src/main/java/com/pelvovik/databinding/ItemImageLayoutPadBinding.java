/*
 * Exposes a FrameLayout root through the ViewBinding interface; rootView must be assigned before
 * getRoot returns it.
 */
package com.pelvovik.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemImageLayoutPadBinding implements ViewBinding {
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
