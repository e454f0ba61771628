/*
 * Meets the ViewBinding contract for a ConstraintLayout-rooted layout: getRoot returns the object
 * currently held in the public, non-final rootView field.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackItemCaptionSelectLayoutBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
