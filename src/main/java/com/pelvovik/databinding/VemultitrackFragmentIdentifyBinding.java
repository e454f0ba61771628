/*
 * Holds typed references to the children of the vemultitrack_fragment_identify layout, rooted in a
 * RelativeLayout: a Button, an ImageView, four RadioButtons, a Switch, a TextView and a ViewStub.
 * inflate builds the layout and passes its root to bind. bind looks up the nine children in a
 * fixed order. It either returns a complete binding or throws, naming the first id it could not
 * find.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;

public final class VemultitrackFragmentIdentifyBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnSure;

  @NonNull
  public final ImageView ivNext;

  @NonNull
  public final RadioButton rbAll;

  @NonNull
  public final RadioButton rbOnlyAudio;

  @NonNull
  public final RadioButton rbOnlyRecording;

  @NonNull
  public final RadioButton rbOnlyVideo;

  @NonNull
  public final Switch swClear;

  @NonNull
  public final TextView tvMore;

  /**
   * Refers to the ViewStub object found at bind time. Inflating the stub later replaces it in the
   * hierarchy, but this field still points to the stub, not to the view it produced.
   */
  @NonNull
  public final ViewStub vStubMoreLayout;

  /**
   * Only assigns the views; bind checks that each one is present before this runs.
   */
  public VemultitrackFragmentIdentifyBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnSure, @NonNull ImageView ivNext, @NonNull RadioButton rbAll,
      @NonNull RadioButton rbOnlyAudio, @NonNull RadioButton rbOnlyRecording,
      @NonNull RadioButton rbOnlyVideo, @NonNull Switch swClear, @NonNull TextView tvMore,
      @NonNull ViewStub vStubMoreLayout) {
    this.rootView = rootView;
    this.btnSure = btnSure;
    this.ivNext = ivNext;
    this.rbAll = rbAll;
    this.rbOnlyAudio = rbOnlyAudio;
    this.rbOnlyRecording = rbOnlyRecording;
    this.rbOnlyVideo = rbOnlyVideo;
    this.swClear = swClear;
    this.tvMore = tvMore;
    this.vStubMoreLayout = vStubMoreLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false, so the returned view is the layout root and not parent, then
   * attaches it by hand only if asked. A true attachToParent requires a non-null parent, because
   * addView is called on it directly.
   */
  @NonNull
  public static VemultitrackFragmentIdentifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vemultitrack_fragment_identify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout for the cast in the constructor call, and lookups search
   * only its descendants.
   */
  @NonNull
  public static VemultitrackFragmentIdentifyBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing leaves the block with its id and throws.
    int id;
    // Because id is set before each lookup, a break leaves it on the failing id. If only
    // vStubMoreLayout were missing, all eight earlier lookups would pass and that name alone would
    // be reported.
    missingId: {
      id = R.id.btnSure;
      Button btnSure = ViewBindings.findChildViewById(rootView, id);
      if (btnSure == null) {
        break missingId;
      }

      id = R.id.ivNext;
      ImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.rb_all;
      RadioButton rbAll = ViewBindings.findChildViewById(rootView, id);
      if (rbAll == null) {
        break missingId;
      }

      id = R.id.rb_only_audio;
      RadioButton rbOnlyAudio = ViewBindings.findChildViewById(rootView, id);
      if (rbOnlyAudio == null) {
        break missingId;
      }

      id = R.id.rb_only_recording;
      RadioButton rbOnlyRecording = ViewBindings.findChildViewById(rootView, id);
      if (rbOnlyRecording == null) {
        break missingId;
      }

      id = R.id.rb_only_video;
      RadioButton rbOnlyVideo = ViewBindings.findChildViewById(rootView, id);
      if (rbOnlyVideo == null) {
        break missingId;
      }

      id = R.id.sw_clear;
      Switch swClear = ViewBindings.findChildViewById(rootView, id);
      if (swClear == null) {
        break missingId;
      }

      id = R.id.tvMore;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.vStubMoreLayout;
      ViewStub vStubMoreLayout = ViewBindings.findChildViewById(rootView, id);
      if (vStubMoreLayout == null) {
        break missingId;
      }

      return new VemultitrackFragmentIdentifyBinding((RelativeLayout) rootView, btnSure, ivNext,
          rbAll, rbOnlyAudio, rbOnlyRecording, rbOnlyVideo, swClear, tvMore, vStubMoreLayout);
    }
    // The numeric id is turned into its resource name, so the exception message says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
