/*
 * Wraps a LinearLayout root in a public, mutable field; getRoot returns that field's current
 * reference as the ViewBinding root.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackPagCaptionMenu3LayoutBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
