/*
 * Exposes a public RelativeLayout field as the ViewBinding root; getRoot returns null until the
 * field is assigned.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class VeuisdkPublicTitleBarBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
