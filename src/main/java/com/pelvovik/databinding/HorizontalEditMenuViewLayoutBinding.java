/*
 * Binds the horizontal_edit_menu_view_layout layout, whose root must be a RelativeLayout, exposing
 * its icon image and name text as fields. inflate builds the view tree and hands it to bind, which
 * requires both children and throws a NullPointerException naming the first missing id. The root
 * is stored twice, as rootView and as virtualView, so both fields refer to the same object.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;

public final class HorizontalEditMenuViewLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final RelativeLayout virtualView;

  public HorizontalEditMenuViewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView icon, @NonNull TextView name, @NonNull RelativeLayout virtualView) {
    this.rootView = rootView;
    this.icon = icon;
    this.name = name;
    this.virtualView = virtualView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because the view is
   * attached only through the addView call.
   */
  @NonNull
  public static HorizontalEditMenuViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.horizontal_edit_menu_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalEditMenuViewLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The root layout itself serves as the virtual view.
      RelativeLayout virtualView = (RelativeLayout) rootView;

      // Passing the same object twice makes getRoot() and virtualView interchangeable; the earlier
      // cast throws ClassCastException if the root is not a RelativeLayout.
      return new HorizontalEditMenuViewLayoutBinding(virtualView, icon, name,
          virtualView);
    }
    // id still holds whichever lookup failed, so the message ends in id/icon or id/name depending
    // on the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
