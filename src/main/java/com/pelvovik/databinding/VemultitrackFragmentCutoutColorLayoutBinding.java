/*
 * Holds typed references to seven required children of a LinearLayout-rooted layout: two
 * LinearLayouts, a TextView and four ExtSeekBar2 views. There is only bind and no inflate, so
 * callers inflate the layout themselves and pass its root. bind looks up each child by id and
 * hands all of them to the constructor, which just stores them. If a child is missing, bind throws
 * with the first missing id instead.
 */
package com.pelvovik.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;
import com.pelvovik.ui.ExtSeekBar2;

public final class VemultitrackFragmentCutoutColorLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout clearLayout;

  @NonNull
  public final LinearLayout featherLayout;

  @NonNull
  public final TextView pickColor;

  @NonNull
  public final ExtSeekBar2 sbClear;

  @NonNull
  public final ExtSeekBar2 sbFactor;

  @NonNull
  public final ExtSeekBar2 sbFeather;

  @NonNull
  public final ExtSeekBar2 sbShadow;

  /**
   * Stores the views without checking them; bind calls this only once every lookup has succeeded.
   */
  public VemultitrackFragmentCutoutColorLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout clearLayout, @NonNull LinearLayout featherLayout,
      @NonNull TextView pickColor, @NonNull ExtSeekBar2 sbClear, @NonNull ExtSeekBar2 sbFactor,
      @NonNull ExtSeekBar2 sbFeather, @NonNull ExtSeekBar2 sbShadow) {
    this.rootView = rootView;
    this.clearLayout = clearLayout;
    this.featherLayout = featherLayout;
    this.pickColor = pickColor;
    this.sbClear = sbClear;
    this.sbFactor = sbFactor;
    this.sbFeather = sbFeather;
    this.sbShadow = sbShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a LinearLayout, because the constructor call casts it. Children are searched
   * below rootView, not in rootView itself.
   */
  @NonNull
  public static VemultitrackFragmentCutoutColorLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing leaves the block with its id and throws.
    int id;
    // The lookup order decides which id is reported: with both sbFactor and sbShadow absent, the
    // loop stops at sbFactor and the message names it.
    missingId: {
      id = R.id.clearLayout;
      LinearLayout clearLayout = ViewBindings.findChildViewById(rootView, id);
      if (clearLayout == null) {
        break missingId;
      }

      id = R.id.featherLayout;
      LinearLayout featherLayout = ViewBindings.findChildViewById(rootView, id);
      if (featherLayout == null) {
        break missingId;
      }

      id = R.id.pickColor;
      TextView pickColor = ViewBindings.findChildViewById(rootView, id);
      if (pickColor == null) {
        break missingId;
      }

      id = R.id.sbClear;
      ExtSeekBar2 sbClear = ViewBindings.findChildViewById(rootView, id);
      if (sbClear == null) {
        break missingId;
      }

      id = R.id.sbFactor;
      ExtSeekBar2 sbFactor = ViewBindings.findChildViewById(rootView, id);
      if (sbFactor == null) {
        break missingId;
      }

      id = R.id.sbFeather;
      ExtSeekBar2 sbFeather = ViewBindings.findChildViewById(rootView, id);
      if (sbFeather == null) {
        break missingId;
      }

      id = R.id.sbShadow;
      ExtSeekBar2 sbShadow = ViewBindings.findChildViewById(rootView, id);
      if (sbShadow == null) {
        break missingId;
      }

      return new VemultitrackFragmentCutoutColorLayoutBinding((LinearLayout) rootView, clearLayout,
          featherLayout, pickColor, sbClear, sbFactor, sbFeather, sbShadow);
    }
    // getResourceName gives the failing id in package:type/name form, so the message names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
