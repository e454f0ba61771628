/*
 * Binds the caption pop-up menu layout: a LinearLayout root with three plain views and four text
 * views. The one-argument inflate forwards to the three-argument form with no parent. That form
 * inflates the layout, attaches it when asked, and calls bind. bind looks up all seven children in
 * order and builds the binding, or throws a NullPointerException naming the first id it could not
 * find.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;

/**
 * 字幕弹窗菜单
 */
public final class VemultitrackLitePopTextLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * line1 to line3 are typed as plain View, so bind accepts a view of any class under those ids.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvSpeech;

  /**
   * Assigns the arguments directly, without checks. The non-null annotations hold only for
   * bindings created through bind.
   */
  public VemultitrackLitePopTextLayoutBinding(@NonNull LinearLayout rootView, @NonNull View line1,
      @NonNull View line2, @NonNull View line3, @NonNull TextView tvDelete,
      @NonNull TextView tvDuration, @NonNull TextView tvEdit, @NonNull TextView tvSpeech) {
    this.rootView = rootView;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.tvDelete = tvDelete;
    this.tvDuration = tvDuration;
    this.tvEdit = tvEdit;
    this.tvSpeech = tvSpeech;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VemultitrackLitePopTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build layout params from. attachToParent
    // is false, so the addView branch, which would need a parent, is skipped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VemultitrackLitePopTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root instead of parent. Attaching is
    // left to the explicit addView, so bind always searches the popup's own tree.
    View root = inflater.inflate(R.layout.vemultitrack_lite_pop_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VemultitrackLitePopTextLayoutBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first one missing, break out and report its id.
    int id;
    // Each break here skips the return and goes to the error report, with id naming the lookup
    // that returned null.
    missingId: {
      id = R.id.line1;
      // A plain View lookup needs no narrower type, so these three checks fail only when the id is
      // absent.
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line3;
      View line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvEdit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tvSpeech;
      TextView tvSpeech = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeech == null) {
        break missingId;
      }

      // The root is cast to LinearLayout after all seven lookups. A root of another type throws
      // ClassCastException here instead of the missing-view error.
      return new VemultitrackLitePopTextLayoutBinding((LinearLayout) rootView, line1, line2, line3,
          tvDelete, tvDuration, tvEdit, tvSpeech);
    }
    // Builds the message from the failed id's resource name. For example, a missing tvSpeech gives
    // a message ending in id/tvSpeech.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
