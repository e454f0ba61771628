/*
 * Keeps a LinearLayout root in the public rootView field, and getRoot returns whatever was last
 * assigned there.
 */
package com.altavan.commlib.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** A view binding. */
public final class LayoutErrorBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
