/*
 * Meets the ViewBinding contract for a SpecialItemFrameLayout root: getRoot returns the object
 * currently held in the public rootView field.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelvovik.ui.SpecialItemFrameLayout;

public final class VemultitrackItemColorBinding implements ViewBinding {
  @NonNull
  public SpecialItemFrameLayout rootView;

  @Override
  @NonNull
  public SpecialItemFrameLayout getRoot() {
    return rootView;
  }
}
