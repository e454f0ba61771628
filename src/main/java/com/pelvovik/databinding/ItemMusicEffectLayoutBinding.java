/*
 * Exposes a LinearLayout root through the ViewBinding interface; rootView must be assigned before
 * getRoot returns it.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemMusicEffectLayoutBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
