/*
 * Binds a LinearLayout-rooted layout to typed fields: two ImageViews and three ExtSeekBar2
 * sliders. inflate builds the view tree from the layout resource and hands its root to bind. bind
 * looks up each child by ID, then either builds the binding or throws an error naming the first
 * absent view. The constructor sets every field once and all are final, so a binding always refers
 * to the views of a single inflated tree.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;
import com.pelvovik.ui.ExtSeekBar2;

public final class VemultitrackFragmentSpliceFrameBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView btnLeft;

  @NonNull
  public final ImageView btnSure;

  @NonNull
  public final ExtSeekBar2 sliderInner;

  @NonNull
  public final ExtSeekBar2 sliderOuter;

  @NonNull
  public final ExtSeekBar2 sliderRadius;

  public VemultitrackFragmentSpliceFrameBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnLeft, @NonNull ImageView btnSure, @NonNull ExtSeekBar2 sliderInner,
      @NonNull ExtSeekBar2 sliderOuter, @NonNull ExtSeekBar2 sliderRadius) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnSure = btnSure;
    this.sliderInner = sliderInner;
    this.sliderOuter = sliderOuter;
    this.sliderRadius = sliderRadius;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attach set to false, so the parent only supplies layout params, then adds the
   * root itself when asked. If attachToParent is true and parent is null, addView throws a
   * NullPointerException.
   */
  @NonNull
  public static VemultitrackFragmentSpliceFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vemultitrack_fragment_splice_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VemultitrackFragmentSpliceFrameBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one leaves the block and is reported by its ID.
    int id;
    missingId: {
      id = R.id.btnLeft;
      ImageView btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btnSure;
      ImageView btnSure = ViewBindings.findChildViewById(rootView, id);
      if (btnSure == null) {
        break missingId;
      }

      id = R.id.sliderInner;
      ExtSeekBar2 sliderInner = ViewBindings.findChildViewById(rootView, id);
      if (sliderInner == null) {
        break missingId;
      }

      id = R.id.sliderOuter;
      ExtSeekBar2 sliderOuter = ViewBindings.findChildViewById(rootView, id);
      if (sliderOuter == null) {
        break missingId;
      }

      id = R.id.sliderRadius;
      ExtSeekBar2 sliderRadius = ViewBindings.findChildViewById(rootView, id);
      if (sliderRadius == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all five children are found. A root of another
      // type therefore throws ClassCastException here, not the missing-view error.
      return new VemultitrackFragmentSpliceFrameBinding((LinearLayout) rootView, btnLeft, btnSure,
          sliderInner, sliderOuter, sliderRadius);
    }
    // id still holds the ID whose lookup returned null. For example, if btnLeft and btnSure
    // resolve but sliderInner does not, id is R.id.sliderInner, and the message carries that
    // resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
