/*
 * Exposes a RelativeLayout through ViewBinding; getRoot returns the public, mutable rootView
 * field, which whoever builds the binding must set.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackFragmentCoverLayoutPadBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
