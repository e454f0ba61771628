/*
 * Stores a LinearLayout root in a public, non-final field; getRoot returns the reference held
 * there at the time of the call.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackMagnifierExtLayoutBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
