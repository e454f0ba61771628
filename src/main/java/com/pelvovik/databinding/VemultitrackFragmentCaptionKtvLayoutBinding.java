/*
 * Holds typed references to the views of the vemultitrack_fragment_caption_ktv_layout layout,
 * whose root is a ConstraintLayout. inflate creates the layout and hands its root to bind. bind
 * looks up the eighteen required child views by id and passes them, with the cast root, to the
 * constructor. All fields are final and keep the views found at bind time. A missing child makes
 * bind throw instead of returning a partial binding, and callers that already hold an inflated
 * view can call bind directly.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.StrawColorView;

public final class VemultitrackFragmentCaptionKtvLayoutBinding implements ViewBinding {
  /**
   * Same object bind received, cast to ConstraintLayout, so getRoot hands back that view itself.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnColorNone;

  @NonNull
  public final ImageView btnSure;

  /**
   * Filled from the child with id color, not from an id matching the field name.
   */
  @NonNull
  public final ColorDragView colorDrag;

  @NonNull
  public final ColorDragView colorDrag1;

  @NonNull
  public final ImageView colorStraw;

  @NonNull
  public final ImageView colorStraw1;

  @NonNull
  public final ImageView colorSwatches;

  @NonNull
  public final ImageView colorSwatches1;

  @NonNull
  public final LinearLayout llColor;

  @NonNull
  public final LinearLayout llColor2;

  @NonNull
  public final LinearLayout llColorSelect;

  @NonNull
  public final LinearLayout llColorSelect1;

  @NonNull
  public final RadioButton rbKtvColor;

  @NonNull
  public final RadioButton rbKtvStroke;

  @NonNull
  public final RadioButton rbStroke;

  @NonNull
  public final RadioButton rbText;

  /**
   * Filled from the child with id staraw_color, whose spelling differs from the field name, so
   * renaming either side means changing the lookup in bind to match.
   */
  @NonNull
  public final StrawColorView strawColor;

  @NonNull
  public final StrawColorView strawColor1;

  /**
   * Only stores each argument and performs no lookup or check. The non-null promise on these
   * fields therefore rests on bind, which calls this only after every lookup succeeded.
   */
  public VemultitrackFragmentCaptionKtvLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnColorNone, @NonNull ImageView btnSure, @NonNull ColorDragView colorDrag,
      @NonNull ColorDragView colorDrag1, @NonNull ImageView colorStraw,
      @NonNull ImageView colorStraw1, @NonNull ImageView colorSwatches,
      @NonNull ImageView colorSwatches1, @NonNull LinearLayout llColor,
      @NonNull LinearLayout llColor2, @NonNull LinearLayout llColorSelect,
      @NonNull LinearLayout llColorSelect1, @NonNull RadioButton rbKtvColor,
      @NonNull RadioButton rbKtvStroke, @NonNull RadioButton rbStroke, @NonNull RadioButton rbText,
      @NonNull StrawColorView strawColor, @NonNull StrawColorView strawColor1) {
    this.rootView = rootView;
    this.btnColorNone = btnColorNone;
    this.btnSure = btnSure;
    this.colorDrag = colorDrag;
    this.colorDrag1 = colorDrag1;
    this.colorStraw = colorStraw;
    this.colorStraw1 = colorStraw1;
    this.colorSwatches = colorSwatches;
    this.colorSwatches1 = colorSwatches1;
    this.llColor = llColor;
    this.llColor2 = llColor2;
    this.llColorSelect = llColorSelect;
    this.llColorSelect1 = llColorSelect1;
    this.rbKtvColor = rbKtvColor;
    this.rbKtvStroke = rbKtvStroke;
    this.rbStroke = rbStroke;
    this.rbText = rbText;
    this.strawColor = strawColor;
    this.strawColor1 = strawColor1;
  }

  /**
   * Returns the root passed to the constructor, so callers can treat this like any other
   * ViewBinding.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Always inflates with attachToRoot false, because true would make the inflater return parent
   * instead of the new root, and bind would search the wrong view. Passing parent still lets the
   * inflater build layout params for the root. When attachToParent is true, parent must be
   * non-null, since addView is called on it directly.
   */
  @NonNull
  public static VemultitrackFragmentCaptionKtvLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vemultitrack_fragment_caption_ktv_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a child is missing the root is already inside parent when the
    // exception is thrown.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout or the cast in the constructor call throws
   * ClassCastException. Children are searched among rootView's descendants, not rootView itself.
   */
  @NonNull
  public static VemultitrackFragmentCaptionKtvLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing leaves the block with its id and throws.
    int id;
    // id is reassigned before every lookup, so after a break it holds exactly the id that failed.
    // For example, if both color and color1 are absent, the search stops at color and only that
    // name is reported.
    missingId: {
      id = R.id.btn_color_none;
      ImageView btnColorNone = ViewBindings.findChildViewById(rootView, id);
      if (btnColorNone == null) {
        break missingId;
      }

      id = R.id.btnSure;
      ImageView btnSure = ViewBindings.findChildViewById(rootView, id);
      if (btnSure == null) {
        break missingId;
      }

      id = R.id.color;
      ColorDragView colorDrag = ViewBindings.findChildViewById(rootView, id);
      if (colorDrag == null) {
        break missingId;
      }

      id = R.id.color1;
      ColorDragView colorDrag1 = ViewBindings.findChildViewById(rootView, id);
      if (colorDrag1 == null) {
        break missingId;
      }

      id = R.id.color_straw;
      ImageView colorStraw = ViewBindings.findChildViewById(rootView, id);
      if (colorStraw == null) {
        break missingId;
      }

      id = R.id.color_straw1;
      ImageView colorStraw1 = ViewBindings.findChildViewById(rootView, id);
      if (colorStraw1 == null) {
        break missingId;
      }

      id = R.id.color_swatches;
      ImageView colorSwatches = ViewBindings.findChildViewById(rootView, id);
      if (colorSwatches == null) {
        break missingId;
      }

      id = R.id.color_swatches1;
      ImageView colorSwatches1 = ViewBindings.findChildViewById(rootView, id);
      if (colorSwatches1 == null) {
        break missingId;
      }

      id = R.id.ll_color;
      LinearLayout llColor = ViewBindings.findChildViewById(rootView, id);
      if (llColor == null) {
        break missingId;
      }

      id = R.id.ll_color2;
      LinearLayout llColor2 = ViewBindings.findChildViewById(rootView, id);
      if (llColor2 == null) {
        break missingId;
      }

      id = R.id.ll_color_select;
      LinearLayout llColorSelect = ViewBindings.findChildViewById(rootView, id);
      if (llColorSelect == null) {
        break missingId;
      }

      id = R.id.ll_color_select1;
      LinearLayout llColorSelect1 = ViewBindings.findChildViewById(rootView, id);
      if (llColorSelect1 == null) {
        break missingId;
      }

      id = R.id.rbKtvColor;
      RadioButton rbKtvColor = ViewBindings.findChildViewById(rootView, id);
      if (rbKtvColor == null) {
        break missingId;
      }

      id = R.id.rbKtvStroke;
      RadioButton rbKtvStroke = ViewBindings.findChildViewById(rootView, id);
      if (rbKtvStroke == null) {
        break missingId;
      }

      id = R.id.rbStroke;
      RadioButton rbStroke = ViewBindings.findChildViewById(rootView, id);
      if (rbStroke == null) {
        break missingId;
      }

      id = R.id.rbText;
      RadioButton rbText = ViewBindings.findChildViewById(rootView, id);
      if (rbText == null) {
        break missingId;
      }

      id = R.id.staraw_color;
      StrawColorView strawColor = ViewBindings.findChildViewById(rootView, id);
      if (strawColor == null) {
        break missingId;
      }

      id = R.id.staraw_color1;
      StrawColorView strawColor1 = ViewBindings.findChildViewById(rootView, id);
      if (strawColor1 == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned a view.
      return new VemultitrackFragmentCaptionKtvLayoutBinding((ConstraintLayout) rootView,
          btnColorNone, btnSure, colorDrag, colorDrag1, colorStraw, colorStraw1, colorSwatches,
          colorSwatches1, llColor, llColor2, llColorSelect, llColorSelect1, rbKtvColor, rbKtvStroke,
          rbStroke, rbText, strawColor, strawColor1);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps every @NonNull field of a returned binding truthful.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
