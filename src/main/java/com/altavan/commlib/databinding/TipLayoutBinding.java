/*
 * Keeps a ConstraintLayout root in the public rootView field, and getRoot returns whatever object
 * was last assigned there.
 */
package com.altavan.commlib.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** A view binding. */
public final class TipLayoutBinding implements ViewBinding {
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
