/*
 * ViewBinding holding a FrameLayout root in a public, non-final field that getRoot returns without
 * any checks.
 */
package com.pelvovik.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentEditSoundBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @NonNull
  public final FrameLayout getRoot() {
    return this.rootView;
  }
}
