package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding with a LinearLayout root; getRoot hands back whatever the public rootView
 * field references at call time.
 */
public final class FragmentEditTrackBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public final LinearLayout getRoot() {
    return this.rootView;
  }
}
