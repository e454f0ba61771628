/*
 * Binds the item_sort_layout layout, whose FrameLayout root must contain eight required child
 * views of frame, image, linear and text types. inflate creates the tree without attaching it,
 * adds it to the parent if asked, and then delegates to bind. bind looks up each child by ID in a
 * fixed order and builds a binding with final fields only when all eight are found. Otherwise it
 * throws, naming the first ID that was missing.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;

public final class ItemSortLayoutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout flIcon;

  @NonNull
  public final ImageView ivUnderline;

  @NonNull
  public final LinearLayout llUnderline;

  @NonNull
  public final ImageView point;

  @NonNull
  public final ImageView sdvNone;

  @NonNull
  public final ImageView sdvSrc;

  @NonNull
  public final LinearLayout tvLayout;

  @NonNull
  public final TextView tvName;

  /**
   * Only stores the given views; callers that skip bind must pass views that really belong to one
   * item_sort_layout tree.
   */
  public ItemSortLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flIcon,
      @NonNull ImageView ivUnderline, @NonNull LinearLayout llUnderline,
      @NonNull ImageView point, @NonNull ImageView sdvNone, @NonNull ImageView sdvSrc,
      @NonNull LinearLayout tvLayout, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.flIcon = flIcon;
    this.ivUnderline = ivUnderline;
    this.llUnderline = llUnderline;
    this.point = point;
    this.sdvNone = sdvNone;
    this.sdvSrc = sdvSrc;
    this.tvLayout = tvLayout;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSortLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false so bind always receives the layout root
    // itself; when attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.item_sort_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSortLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID currently being looked up. For example, if fl_icon and iv_underline
    // resolve but ll_underline is absent, the break leaves id at R.id.ll_underline, and that is
    // the name the exception reports.
    missingId: {
      id = R.id.fl_icon;
      FrameLayout flIcon = ViewBindings.findChildViewById(rootView, id);
      if (flIcon == null) {
        break missingId;
      }

      id = R.id.iv_underline;
      ImageView ivUnderline = ViewBindings.findChildViewById(rootView, id);
      if (ivUnderline == null) {
        break missingId;
      }

      id = R.id.ll_underline;
      LinearLayout llUnderline = ViewBindings.findChildViewById(rootView, id);
      if (llUnderline == null) {
        break missingId;
      }

      id = R.id.point;
      ImageView point = ViewBindings.findChildViewById(rootView, id);
      if (point == null) {
        break missingId;
      }

      id = R.id.sdv_none;
      ImageView sdvNone = ViewBindings.findChildViewById(rootView, id);
      if (sdvNone == null) {
        break missingId;
      }

      id = R.id.sdv_src;
      ImageView sdvSrc = ViewBindings.findChildViewById(rootView, id);
      if (sdvSrc == null) {
        break missingId;
      }

      id = R.id.tvLayout;
      LinearLayout tvLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvLayout == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; a different root type fails here
      // only after all eight children have been found.
      return new ItemSortLayoutBinding((FrameLayout) rootView, flIcon, ivUnderline, llUnderline,
          point, sdvNone, sdvSrc, tvLayout, tvName);
    }
    // getResourceName turns the numeric ID into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
