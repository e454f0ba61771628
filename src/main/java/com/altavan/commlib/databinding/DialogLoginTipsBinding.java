/*
 * Keeps a NestedScrollView root in the public rootView field, and getRoot returns whatever was
 * last assigned there.
 */
package com.altavan.commlib.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/** A view binding. */
public final class DialogLoginTipsBinding implements ViewBinding {
  public NestedScrollView rootView;

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }
}
