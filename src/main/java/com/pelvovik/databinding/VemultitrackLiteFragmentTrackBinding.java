/*
 * Binds the track layout, a LinearLayout root that holds a seek bar and two text views. inflate
 * inflates without attaching, adds the root to the parent when attachToParent is true, and then
 * delegates to bind. bind looks up the three children in order and either constructs the binding
 * or throws a NullPointerException naming the first missing id.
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
import com.pelvovik.ui.ExtSeekBar2;

public final class VemultitrackLiteFragmentTrackBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ExtSeekBar2 sbBar;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvSure;

  public VemultitrackLiteFragmentTrackBinding(@NonNull LinearLayout rootView,
      @NonNull ExtSeekBar2 sbBar, @NonNull TextView tvCancel, @NonNull TextView tvSure) {
    this.rootView = rootView;
    this.sbBar = sbBar;
    this.tvCancel = tvCancel;
    this.tvSure = tvSure;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VemultitrackLiteFragmentTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vemultitrack_lite_fragment_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VemultitrackLiteFragmentTrackBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first one missing, break out and report its id.
    int id;
    missingId: {
      // The sbBar field is filled from the id sb_bar, so if this view is missing, the error
      // message names sb_bar.
      id = R.id.sb_bar;
      ExtSeekBar2 sbBar = ViewBindings.findChildViewById(rootView, id);
      if (sbBar == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvSure;
      TextView tvSure = ViewBindings.findChildViewById(rootView, id);
      if (tvSure == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all three lookups succeed. A wrong root type
      // therefore shows up as a ClassCastException, not as a missing view.
      return new VemultitrackLiteFragmentTrackBinding((LinearLayout) rootView, sbBar, tvCancel,
          tvSure);
    }
    // Reached only through a break, with id still holding the failed id. For example, it is
    // R.id.tvCancel when tvCancel is absent and sb_bar was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
