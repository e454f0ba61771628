/*
 * Satisfies the ViewBinding contract for a LinearLayout root: getRoot returns whatever the public,
 * non-final rootView field currently holds.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentEditSettingBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public final LinearLayout getRoot() {
    return this.rootView;
  }
}
