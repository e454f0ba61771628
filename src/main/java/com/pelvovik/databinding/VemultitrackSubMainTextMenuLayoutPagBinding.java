/*
 * Binding whose getRoot returns the HorizontalScrollView currently stored in its public, non-final
 * root field.
 */
package com.pelvovik.databinding;

import android.widget.HorizontalScrollView;

import androidx.viewbinding.ViewBinding;

public final class VemultitrackSubMainTextMenuLayoutPagBinding implements ViewBinding {
  public HorizontalScrollView root;

  @Override
  public HorizontalScrollView getRoot() {
    return root;
  }
}
