/*
 * Binding whose getRoot hands back the LinearLayout stored in its public, non-final root field.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class VemultitrackPopExitLayoutBinding implements ViewBinding {
  public LinearLayout root;

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
