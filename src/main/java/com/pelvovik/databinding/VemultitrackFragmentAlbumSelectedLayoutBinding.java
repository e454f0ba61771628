/*
 * Exposes a public, reassignable LinearLayout root field that getRoot returns without any checks.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class VemultitrackFragmentAlbumSelectedLayoutBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
