/*
 * Exposes a SpecialItemFrameLayout root through the ViewBinding interface; rootView must be
 * assigned before getRoot returns it.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelvovik.ui.SpecialItemFrameLayout;

public final class ItemPresetBinding implements ViewBinding {
  public SpecialItemFrameLayout rootView;

  @Override
  @NonNull
  public SpecialItemFrameLayout getRoot() {
    return rootView;
  }
}
