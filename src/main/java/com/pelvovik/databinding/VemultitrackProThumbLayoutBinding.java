/*
 * Binding whose getRoot returns the EditZoomRelativeLayout held in the public, mutable root field,
 * typed as that class.
 */
package com.pelvovik.databinding;

import androidx.viewbinding.ViewBinding;

import com.pelvovik.ui.edit.EditZoomRelativeLayout;

public final class VemultitrackProThumbLayoutBinding implements ViewBinding {
  public EditZoomRelativeLayout root;

  @Override
  public EditZoomRelativeLayout getRoot() {
    return root;
  }
}
