/*
 * Meets the ViewBinding contract for a RelativeLayout-rooted layout: getRoot returns whatever the
 * public rootView field currently holds.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackFragmentSubtitleColorLayoutBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
