/*
 * Binds the doodle layout. The static factories inflate a layout or take an existing root
 * RelativeLayout, look up twelve required child views by id, and pass them to the constructor,
 * which stores each one in a final public field. inflate always inflates without attaching, adds
 * the root to the parent only when asked, and then delegates to bind, so both entry points share
 * the same lookup and failure path. bind either returns a binding with every field filled or
 * throws a NullPointerException naming the first id it could not find; it never builds a partly
 * filled binding.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;
import com.pelvovik.ui.ColorLineBar;
import com.pelvovik.ui.PaintLineBar;
import com.pelvovik.ui.StrawMenuView;

/**
 * 涂鸦
 */
public final class VemultitrackLiteFragmentDoodleBinding implements ViewBinding {
  /**
   * Root of the layout and the value getRoot returns. When bind builds the binding, this is the
   * view bind was given, cast to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ColorLineBar colorLineBar;

  @NonNull
  public final LinearLayout groupMenuColor;

  @NonNull
  public final LinearLayout groupMenuPaint;

  @NonNull
  public final ImageView ivColor;

  @NonNull
  public final ImageView ivColorGroup;

  @NonNull
  public final StrawMenuView ivColorStraw;

  @NonNull
  public final ImageView ivMagicBrush;

  @NonNull
  public final ImageView ivPaint;

  @NonNull
  public final ImageView ivRevoke;

  /**
   * Typed as a TextView and filled from R.id.ivSure.
   */
  @NonNull
  public final TextView ivSure;

  @NonNull
  public final PaintLineBar paintLineBar;

  @NonNull
  public final RelativeLayout rlSure;

  /**
   * Stores each argument as given, with no null checks. The non-null guarantee holds only when the
   * values come through bind, which refuses to construct until every lookup has succeeded.
   */
  public VemultitrackLiteFragmentDoodleBinding(@NonNull RelativeLayout rootView,
      @NonNull ColorLineBar colorLineBar, @NonNull LinearLayout groupMenuColor,
      @NonNull LinearLayout groupMenuPaint, @NonNull ImageView ivColor,
      @NonNull ImageView ivColorGroup, @NonNull StrawMenuView ivColorStraw,
      @NonNull ImageView ivMagicBrush, @NonNull ImageView ivPaint, @NonNull ImageView ivRevoke,
      @NonNull TextView ivSure, @NonNull PaintLineBar paintLineBar, @NonNull RelativeLayout rlSure) {
    this.rootView = rootView;
    this.colorLineBar = colorLineBar;
    this.groupMenuColor = groupMenuColor;
    this.groupMenuPaint = groupMenuPaint;
    this.ivColor = ivColor;
    this.ivColorGroup = ivColorGroup;
    this.ivColorStraw = ivColorStraw;
    this.ivMagicBrush = ivMagicBrush;
    this.ivPaint = ivPaint;
    this.ivRevoke = ivRevoke;
    this.ivSure = ivSure;
    this.paintLineBar = paintLineBar;
    this.rlSure = rlSure;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers can use the root without
   * casting it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VemultitrackLiteFragmentDoodleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view to it. Attaching is done by the explicit addView below, so root is
    // always the layout's own root and never parent, and bind searches the right tree.
    View root = inflater.inflate(R.layout.vemultitrack_lite_fragment_doodle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VemultitrackLiteFragmentDoodleBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first one missing, break out and report its id.
    int id;
    // The labeled block gives every failed lookup one exit. Each break skips the return and falls
    // through to the error report, with id still holding the id that failed.
    missingId: {
      // id is set before each lookup so that, on break, it names the view that was missing.
      // Lookups run in field order, so if both ivColor and ivRevoke are absent, only ivColor is
      // reported. findChildViewById returns null when no view with the id is found.
      id = R.id.colorLineBar;
      ColorLineBar colorLineBar = ViewBindings.findChildViewById(rootView, id);
      if (colorLineBar == null) {
        break missingId;
      }

      id = R.id.groupMenuColor;
      LinearLayout groupMenuColor = ViewBindings.findChildViewById(rootView, id);
      if (groupMenuColor == null) {
        break missingId;
      }

      id = R.id.groupMenuPaint;
      LinearLayout groupMenuPaint = ViewBindings.findChildViewById(rootView, id);
      if (groupMenuPaint == null) {
        break missingId;
      }

      id = R.id.ivColor;
      ImageView ivColor = ViewBindings.findChildViewById(rootView, id);
      if (ivColor == null) {
        break missingId;
      }

      id = R.id.ivColorGroup;
      ImageView ivColorGroup = ViewBindings.findChildViewById(rootView, id);
      if (ivColorGroup == null) {
        break missingId;
      }

      id = R.id.ivColorStraw;
      StrawMenuView ivColorStraw = ViewBindings.findChildViewById(rootView, id);
      if (ivColorStraw == null) {
        break missingId;
      }

      id = R.id.ivMagicBrush;
      ImageView ivMagicBrush = ViewBindings.findChildViewById(rootView, id);
      if (ivMagicBrush == null) {
        break missingId;
      }

      id = R.id.ivPaint;
      ImageView ivPaint = ViewBindings.findChildViewById(rootView, id);
      if (ivPaint == null) {
        break missingId;
      }

      id = R.id.ivRevoke;
      ImageView ivRevoke = ViewBindings.findChildViewById(rootView, id);
      if (ivRevoke == null) {
        break missingId;
      }

      id = R.id.ivSure;
      TextView ivSure = ViewBindings.findChildViewById(rootView, id);
      if (ivSure == null) {
        break missingId;
      }

      id = R.id.paintLineBar;
      PaintLineBar paintLineBar = ViewBindings.findChildViewById(rootView, id);
      if (paintLineBar == null) {
        break missingId;
      }

      id = R.id.rlSure;
      RelativeLayout rlSure = ViewBindings.findChildViewById(rootView, id);
      if (rlSure == null) {
        break missingId;
      }

      // The root is cast only after all twelve lookups succeed. A root that is not a
      // RelativeLayout therefore fails here with ClassCastException, not with the missing-view
      // error.
      return new VemultitrackLiteFragmentDoodleBinding((RelativeLayout) rootView, colorLineBar,
          groupMenuColor, groupMenuPaint, ivColor, ivColorGroup, ivColorStraw, ivMagicBrush, ivPaint,
          ivRevoke, ivSure, paintLineBar, rlSure);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing ivPaint
    // gives a message ending in id/ivPaint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
