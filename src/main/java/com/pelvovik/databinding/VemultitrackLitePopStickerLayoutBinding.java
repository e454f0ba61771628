/*
 * Keeps a LinearLayout root in a public, mutable field and returns that reference unchanged from
 * getRoot as the ViewBinding root.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 贴纸弹窗菜单
 */
public final class VemultitrackLitePopStickerLayoutBinding implements ViewBinding {
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
