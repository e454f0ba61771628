/*
 * Meets the ViewBinding contract for a RelativeLayout root: getRoot hands back the object stored
 * in the public, mutable rootView field.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackFragmentTtsBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
