/*
 * Exposes a PreviewFrameLayout root through the ViewBinding interface; rootView must be assigned
 * before getRoot returns it.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.alvaza.base.lib.ui.PreviewFrameLayout;

public final class ItemMediaCheckedLayoutBinding implements ViewBinding {
  public PreviewFrameLayout rootView;

  @Override
  @NonNull
  public PreviewFrameLayout getRoot() {
    return rootView;
  }
}
