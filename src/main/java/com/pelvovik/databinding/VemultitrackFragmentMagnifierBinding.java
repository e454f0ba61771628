/*
 * Exposes a ConstraintLayout through ViewBinding; getRoot returns the public, mutable rootView
 * field, which this class never sets itself.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackFragmentMagnifierBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
