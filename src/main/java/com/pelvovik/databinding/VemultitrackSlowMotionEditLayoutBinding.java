/*
 * Binding whose getRoot returns the LinearLayout held in its public, reassignable root field.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class VemultitrackSlowMotionEditLayoutBinding implements ViewBinding {
  public LinearLayout root;

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
