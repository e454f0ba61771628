/*
 * Turns the vemultitrack_sub_effect_layout view tree into typed fields. inflate builds the tree
 * and passes its root to bind. bind looks up three required children and wraps the loading include
 * in its own binding object. It then stores all of them with the root in one immutable object.
 * bind fails with a NullPointerException that names the first id it cannot find.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;

public final class VemultitrackSubEffectLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final LoadingPublicBinding loadingLayout;

  @NonNull
  public final RecyclerView rvSort;

  @NonNull
  public final ViewPager2 viewpager;

  /**
   * Only stores views that have already been found and does no lookup or checks, so any caller
   * besides bind must pass a matching tree.
   */
  public VemultitrackSubEffectLayoutBinding(@NonNull ConstraintLayout root,
      @NonNull LoadingPublicBinding loadingLayout, @NonNull RecyclerView rvSort,
      @NonNull ViewPager2 viewpager) {
    this.root = root;
    this.loadingLayout = loadingLayout;
    this.rvSort = rvSort;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static VemultitrackSubEffectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root, not the parent, which is what bind
    // needs, while parent still supplies layout params. Attaching is done by hand afterwards, so
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.vemultitrack_sub_effect_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VemultitrackSubEffectLayoutBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Ids are checked in the order written, so a tree missing several children reports only the
    // first one; ViewBindings.findChildViewById searches below rootView, never rootView itself.
    missingId: {
      id = R.id.loadingLayout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      LoadingPublicBinding binding_loadingLayout = LoadingPublicBinding.bind(loadingLayout);

      id = R.id.rv_sort;
      RecyclerView rvSort = ViewBindings.findChildViewById(rootView, id);
      if (rvSort == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new VemultitrackSubEffectLayoutBinding((ConstraintLayout) rootView,
          binding_loadingLayout, rvSort, viewpager);
    }
    // Example: if rv_sort is absent, id still equals R.id.rv_sort, and getResourceName gives a
    // name of the form package:id/rv_sort for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
