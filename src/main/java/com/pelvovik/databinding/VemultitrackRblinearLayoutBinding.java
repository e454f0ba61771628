/*
 * Binding that reports as its root whatever ConstraintLayout the public, non-final root field
 * holds.
 */
package com.pelvovik.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackRblinearLayoutBinding implements ViewBinding {
  public ConstraintLayout root;

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
