/*
 * Binding whose getRoot returns the FrameLayout held in its public, non-final root field.
 */
package com.pelvovik.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class VemultitrackTextAnimRecordLayoutBinding implements ViewBinding {
  public FrameLayout root;

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
