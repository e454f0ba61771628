/*
 * ViewBinding around a RelativeLayout root; the public rootView field is not final, and getRoot
 * returns its present value.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentEditSubtitleBubbleBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @NonNull
  public final RelativeLayout getRoot() {
    return this.rootView;
  }
}
