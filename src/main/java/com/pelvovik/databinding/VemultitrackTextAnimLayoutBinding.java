/*
 * Binding whose getRoot returns the RelativeLayout held in its public, reassignable root field.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class VemultitrackTextAnimLayoutBinding implements ViewBinding {
  public RelativeLayout root;

  @Override
  public RelativeLayout getRoot() {
    return root;
  }
}
