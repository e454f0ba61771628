/*
 * Exposes a public LinearLayout field as the ViewBinding root; getRoot returns null until it is
 * assigned.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class VeuisdkProgressDialogBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
