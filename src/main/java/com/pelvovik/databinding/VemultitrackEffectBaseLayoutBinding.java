/*
 * Holds a RelativeLayout in a public mutable field that getRoot returns as the root.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class VemultitrackEffectBaseLayoutBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
