/*
 * Keeps a RelativeLayout root in the public rootView field, and getRoot returns whatever object
 * was last assigned there.
 */
package com.altavan.commlib.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** A view binding. */
public final class DialogWarrantyBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
