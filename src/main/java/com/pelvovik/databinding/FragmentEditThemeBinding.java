/*
 * Binds the views of the fragment_edit_theme layout, whose root must be a ConstraintLayout, to
 * typed final fields. inflate builds the view tree from that layout resource and then delegates to
 * bind, which looks up each required child by id and wraps the included loading layout in its own
 * LoadingPublicBinding. If every child is found, bind returns a fully populated instance;
 * otherwise it throws a NullPointerException naming the first missing id. The fields are set once
 * in the constructor and never change afterwards.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;

public final class FragmentEditThemeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final ImageView btnSure;

  @NonNull
  public final LoadingPublicBinding loadingLayout;

  @NonNull
  public final RecyclerView rvSort;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final View topLine;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewPager2 viewPager;

  public FragmentEditThemeBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomLine, @NonNull ImageView btnSure, @NonNull LoadingPublicBinding loadingLayout,
      @NonNull RecyclerView rvSort, @NonNull RelativeLayout titleBar, @NonNull View topLine,
      @NonNull TextView tvTitle, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.btnSure = btnSure;
    this.loadingLayout = loadingLayout;
    this.rvSort = rvSort;
    this.titleBar = titleBar;
    this.topLine = topLine;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToParent false and adding the view separately keeps the parent's layout
   * params while deferring attachment; parent must be non-null whenever attachToParent is true, or
   * addView fails.
   */
  @NonNull
  public static FragmentEditThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_edit_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditThemeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.btnSure;
      ImageView btnSure = ViewBindings.findChildViewById(rootView, id);
      if (btnSure == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      // The included layout is found as a plain View first, then wrapped by its own binding so
      // callers reach its children through loadingLayout.
      LoadingPublicBinding binding_loadingLayout = LoadingPublicBinding.bind(loadingLayout);

      id = R.id.rvSort;
      RecyclerView rvSort = ViewBindings.findChildViewById(rootView, id);
      if (rvSort == null) {
        break missingId;
      }

      id = R.id.titleBar;
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.topLine;
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout; it only
      // runs after all eight children are found.
      return new FragmentEditThemeBinding((ConstraintLayout) rootView, bottomLine, btnSure,
          binding_loadingLayout, rvSort, titleBar, topLine, tvTitle, viewPager);
    }
    // getResourceName returns the full package:type/entry name of the id, giving a readable
    // message instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
