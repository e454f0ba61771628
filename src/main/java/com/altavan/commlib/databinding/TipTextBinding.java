/*
 * Keeps a TextView root in the public rootView field, and getRoot returns whatever was last
 * assigned there.
 */
package com.altavan.commlib.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** A view binding. */
public final class TipTextBinding implements ViewBinding {
  public TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
