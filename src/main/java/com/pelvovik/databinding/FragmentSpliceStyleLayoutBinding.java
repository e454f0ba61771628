package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding over a ConstraintLayout root: getRoot returns the public, non-final rootView field,
 * typed as a ConstraintLayout, as it currently stands.
 */
public final class FragmentSpliceStyleLayoutBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout getRoot() {
    return this.rootView;
  }
}
