/*
 * Binds the text-editing layout, whose root is a ConstraintLayout. inflate creates the root and
 * can attach it to a parent, then calls bind, which finds eleven required children by id and
 * passes them, together with the root, to the constructor's final fields. container is not
 * searched for: it is the root itself, so when built through bind, rootView and container point to
 * the same object. A missing child stops bind at the first failure and raises a
 * NullPointerException that carries that view's resource name.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;
import com.pelvovik.ui.ColorDragView;

public final class VemultitrackLiteFragmentTextBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final ImageView colorClose;

  @NonNull
  public final ColorDragView colorDragView;

  @NonNull
  public final LinearLayout colorLayout;

  @NonNull
  public final EditText edText;

  @NonNull
  public final ImageView ivTextAlign;

  @NonNull
  public final ImageView ivTextColor;

  @NonNull
  public final ImageView ivTextStyle;

  @NonNull
  public final ImageView ivTextTts;

  /**
   * The same object as rootView when the binding is created by bind, offered under a second name.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView rvFontData;

  @NonNull
  public final TextView tvSure;

  /**
   * Assigns each argument to its field without checks. A caller that uses this constructor outside
   * bind must supply the non-null views that the annotations promise.
   */
  public VemultitrackLiteFragmentTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottom, @NonNull ImageView colorClose,
      @NonNull ColorDragView colorDragView, @NonNull LinearLayout colorLayout,
      @NonNull EditText edText, @NonNull ImageView ivTextAlign, @NonNull ImageView ivTextColor,
      @NonNull ImageView ivTextStyle, @NonNull ImageView ivTextTts,
      @NonNull ConstraintLayout container, @NonNull RecyclerView rvFontData,
      @NonNull TextView tvSure) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.colorClose = colorClose;
    this.colorDragView = colorDragView;
    this.colorLayout = colorLayout;
    this.edText = edText;
    this.ivTextAlign = ivTextAlign;
    this.ivTextColor = ivTextColor;
    this.ivTextStyle = ivTextStyle;
    this.ivTextTts = ivTextTts;
    this.container = container;
    this.rvFontData = rvFontData;
    this.tvSure = tvSure;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VemultitrackLiteFragmentTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params; attachToRoot false makes
    // it return the layout root. The addView below does the attaching, so bind always receives
    // that root.
    View root = inflater.inflate(R.layout.vemultitrack_lite_fragment_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VemultitrackLiteFragmentTextBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first one missing, break out and report its id.
    int id;
    // Every break leaves this block and skips the return, going straight to the error report with
    // id still holding the id that failed.
    missingId: {
      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.colorClose;
      ImageView colorClose = ViewBindings.findChildViewById(rootView, id);
      if (colorClose == null) {
        break missingId;
      }

      id = R.id.colorDragView;
      ColorDragView colorDragView = ViewBindings.findChildViewById(rootView, id);
      if (colorDragView == null) {
        break missingId;
      }

      id = R.id.colorLayout;
      LinearLayout colorLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorLayout == null) {
        break missingId;
      }

      id = R.id.edText;
      EditText edText = ViewBindings.findChildViewById(rootView, id);
      if (edText == null) {
        break missingId;
      }

      // The field is named ivTextAlign but the id looked up is R.id.ivTextAlgin. The error message
      // uses the id's resource name, not the field name.
      id = R.id.ivTextAlgin;
      ImageView ivTextAlign = ViewBindings.findChildViewById(rootView, id);
      if (ivTextAlign == null) {
        break missingId;
      }

      id = R.id.ivTextColor;
      ImageView ivTextColor = ViewBindings.findChildViewById(rootView, id);
      if (ivTextColor == null) {
        break missingId;
      }

      id = R.id.ivTextStyle;
      ImageView ivTextStyle = ViewBindings.findChildViewById(rootView, id);
      if (ivTextStyle == null) {
        break missingId;
      }

      id = R.id.ivTextTts;
      ImageView ivTextTts = ViewBindings.findChildViewById(rootView, id);
      if (ivTextTts == null) {
        break missingId;
      }

      // The root is cast here, partway through the lookups. A root that is not a ConstraintLayout
      // throws ClassCastException before rvFontData and tvSure are checked, even if one of them is
      // also missing.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.rvFontData;
      RecyclerView rvFontData = ViewBindings.findChildViewById(rootView, id);
      if (rvFontData == null) {
        break missingId;
      }

      id = R.id.tvSure;
      TextView tvSure = ViewBindings.findChildViewById(rootView, id);
      if (tvSure == null) {
        break missingId;
      }

      // The same root is passed twice: first as rootView and again as container.
      return new VemultitrackLiteFragmentTextBinding((ConstraintLayout) rootView, bottom,
          colorClose, colorDragView, colorLayout, edText, ivTextAlign, ivTextColor, ivTextStyle,
          ivTextTts, container, rvFontData, tvSure);
    }
    // Reached only through a break. For example, if colorDragView is absent, id is
    // R.id.colorDragView and the message ends with its entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
