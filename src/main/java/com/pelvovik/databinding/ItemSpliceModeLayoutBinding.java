/*
 * Binds the item_splice_mode_layout layout, which has a ConstraintLayout root and a single
 * required ShapeableImageView child. inflate creates the tree and passes it to bind, which finds
 * the image by ID. bind throws with the resource name if that child is missing.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;

public final class ItemSpliceModeLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView ivItemImage;

  public ItemSpliceModeLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivItemImage) {
    this.rootView = rootView;
    this.ivItemImage = ivItemImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpliceModeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToParent false so bind receives the layout root; when
    // attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.item_splice_mode_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpliceModeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // There is only one lookup, so a break here always reports ivItemImage as the missing ID.
    missingId: {
      id = R.id.ivItemImage;
      ShapeableImageView ivItemImage = ViewBindings.findChildViewById(rootView, id);
      if (ivItemImage == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new ItemSpliceModeLayoutBinding((ConstraintLayout) rootView, ivItemImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
