/*
 * Holds a mutable ConstraintLayout root field; getRoot returns whatever that field holds when it
 * is called.
 */
package com.pelvovik.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackCropProportionLayoutBinding implements ViewBinding {
  public ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
