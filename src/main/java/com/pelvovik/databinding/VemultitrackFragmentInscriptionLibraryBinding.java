/*
 * Exposes a FrameLayout through ViewBinding; getRoot returns the public, mutable rootView field,
 * which nothing in this class assigns.
 */
package com.pelvovik.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackFragmentInscriptionLibraryBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
