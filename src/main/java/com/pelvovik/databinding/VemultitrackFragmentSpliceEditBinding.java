/*
 * Holds typed references to nine required children of the vemultitrack_fragment_splice_edit
 * layout, whose root is a LinearLayout: eight TextViews and one ImageView. inflate builds the
 * layout and hands its root to bind. bind looks each child up by id and calls the constructor only
 * when all of them are present. If one is missing, bind throws a NullPointerException naming the
 * first missing id in lookup order.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;

public final class VemultitrackFragmentSpliceEditBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnOriginalVoice;

  @NonNull
  public final TextView btnRepeat;

  /**
   * An ImageView, unlike the other btn fields here, which are TextViews, so code handling these
   * buttons cannot treat them all as one type.
   */
  @NonNull
  public final ImageView btnSure;

  @NonNull
  public final TextView btnTrim;

  @NonNull
  public final TextView lr;

  @NonNull
  public final TextView replace;

  @NonNull
  public final TextView rotate;

  @NonNull
  public final TextView tb;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the views as given; bind makes sure each is non-null before calling this.
   */
  public VemultitrackFragmentSpliceEditBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnOriginalVoice, @NonNull TextView btnRepeat, @NonNull ImageView btnSure,
      @NonNull TextView btnTrim, @NonNull TextView lr, @NonNull TextView replace,
      @NonNull TextView rotate, @NonNull TextView tb, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnOriginalVoice = btnOriginalVoice;
    this.btnRepeat = btnRepeat;
    this.btnSure = btnSure;
    this.btnTrim = btnTrim;
    this.lr = lr;
    this.replace = replace;
    this.rotate = rotate;
    this.tb = tb;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * attachToRoot stays false so that bind receives the new root rather than parent. parent must be
   * non-null when attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static VemultitrackFragmentSpliceEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vemultitrack_fragment_splice_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any addView, so a missing child throws with the root already attached to parent.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, because the constructor call casts it. Only its descendants
   * are searched.
   */
  @NonNull
  public static VemultitrackFragmentSpliceEditBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing leaves the block with its id and throws.
    int id;
    // Lookups run in declaration order and id always holds the one being tried. So if btnTrim and
    // tvTitle are both missing, the loop stops at btnTrim and the message names it.
    missingId: {
      id = R.id.btnOriginalVoice;
      TextView btnOriginalVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnOriginalVoice == null) {
        break missingId;
      }

      id = R.id.btnRepeat;
      TextView btnRepeat = ViewBindings.findChildViewById(rootView, id);
      if (btnRepeat == null) {
        break missingId;
      }

      id = R.id.btnSure;
      ImageView btnSure = ViewBindings.findChildViewById(rootView, id);
      if (btnSure == null) {
        break missingId;
      }

      id = R.id.btnTrim;
      TextView btnTrim = ViewBindings.findChildViewById(rootView, id);
      if (btnTrim == null) {
        break missingId;
      }

      id = R.id.lr;
      TextView lr = ViewBindings.findChildViewById(rootView, id);
      if (lr == null) {
        break missingId;
      }

      id = R.id.replace;
      TextView replace = ViewBindings.findChildViewById(rootView, id);
      if (replace == null) {
        break missingId;
      }

      id = R.id.rotate;
      TextView rotate = ViewBindings.findChildViewById(rootView, id);
      if (rotate == null) {
        break missingId;
      }

      id = R.id.tb;
      TextView tb = ViewBindings.findChildViewById(rootView, id);
      if (tb == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new VemultitrackFragmentSpliceEditBinding((LinearLayout) rootView, btnOriginalVoice,
          btnRepeat, btnSure, btnTrim, lr, replace, rotate, tb, tvTitle);
    }
    // getResourceName converts the failing id into a readable package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
