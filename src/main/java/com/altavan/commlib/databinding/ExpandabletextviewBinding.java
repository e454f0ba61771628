/*
 * Keeps a plain View root in the public rootView field, which getRoot returns as assigned.
 */
package com.altavan.commlib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** A view binding. */
public final class ExpandabletextviewBinding implements ViewBinding {
  public View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
