/*
 * Binding whose root is a single TextView, returned by getRoot from the public field.
 */
package com.pelvovik.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class VemultitrackSpinnerLayoutBinding implements ViewBinding {
  public TextView root;

  @Override
  public TextView getRoot() {
    return root;
  }
}
