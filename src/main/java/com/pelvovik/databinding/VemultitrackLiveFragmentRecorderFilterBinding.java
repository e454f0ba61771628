/*
 * Exposes a RelativeLayout root through a public, mutable field that getRoot returns directly,
 * without building or checking it here.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 录制页面-滤镜
 */
public final class VemultitrackLiveFragmentRecorderFilterBinding implements ViewBinding {
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
