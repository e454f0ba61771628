/*
 * Meets the ViewBinding contract for a LinearLayout-rooted layout: getRoot returns the object
 * currently held in the public rootView field.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackItemCaptionSelect2LayoutBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
