/*
 * Implements ViewBinding around a ScrollView root; getRoot returns the public, reassignable
 * rootView field typed as a ScrollView.
 */
package com.pelvovik.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentEditSubtitleStylePagBinding implements ViewBinding {
  @NonNull
  public ScrollView rootView;

  @NonNull
  public final ScrollView getRoot() {
    return this.rootView;
  }
}
