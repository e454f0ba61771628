/*
 * Keeps a FrameLayout root in the public rootView field, and getRoot returns whatever was last
 * assigned there.
 */
package com.altavan.commlib.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** A view binding. */
public final class DialogCommBinding implements ViewBinding {
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
