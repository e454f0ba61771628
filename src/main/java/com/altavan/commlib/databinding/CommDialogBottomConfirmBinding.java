/*
 * Holds a layout's ConstraintLayout root in the public rootView field, and getRoot returns that
 * same object to ViewBinding callers.
 */
package com.altavan.commlib.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** A view binding. */
public final class CommDialogBottomConfirmBinding implements ViewBinding {
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
