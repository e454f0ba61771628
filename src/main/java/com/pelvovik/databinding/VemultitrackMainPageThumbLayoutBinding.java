/*
 * Keeps an EditZoomRelativeLayout root in a public, non-final field; getRoot returns that
 * reference with its specific type, so callers need no cast.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelvovik.ui.edit.EditZoomRelativeLayout;

/**
 * 主页面缩略图
 */
public final class VemultitrackMainPageThumbLayoutBinding implements ViewBinding {
  public EditZoomRelativeLayout rootView;

  @Override
  @NonNull
  public EditZoomRelativeLayout getRoot() {
    return rootView;
  }
}
