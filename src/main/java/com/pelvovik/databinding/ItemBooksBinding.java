/*
 * ViewBinding whose root is the project's SpecialItemFrameLayout; getRoot returns the public,
 * reassignable rootView field typed as that class.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelvovik.ui.SpecialItemFrameLayout;

public final class ItemBooksBinding implements ViewBinding {
  @NonNull
  public SpecialItemFrameLayout rootView;

  @NonNull
  public final SpecialItemFrameLayout getRoot() {
    return this.rootView;
  }
}
