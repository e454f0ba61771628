/*
 * Binds the trim layout, a LinearLayout root holding a range seek bar, a thumbnail view, time
 * labels and a nested bottom-menu layout. bind looks up ten children in a fixed order, builds a
 * nested LayoutBottomMenuBinding from the titlebar view before going on, and then passes
 * everything with the cast root to the constructor. inflate uses the same path after it optionally
 * attaches the root to its parent. The first missing id ends bind with a NullPointerException that
 * names it.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.pelvovik.ui.extrangseekbar.TrimRangeSeekbarPlus;

public final class VemultitrackLiteFragmentTrimBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivPlayerState;

  @NonNull
  public final TrimRangeSeekbarPlus extRangeSeekBar;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final FrameLayout rlSeekbarPlus;

  @NonNull
  public final VideoThumbNailAlterView splitVideoView;

  @NonNull
  public final LinearLayout timelineMedia;

  /**
   * Holds a binding for a nested layout, not a view. bind builds it by passing the view found
   * under R.id.titlebar to LayoutBottomMenuBinding.bind.
   */
  @NonNull
  public final LayoutBottomMenuBinding titlebar;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvInterceptBehindTime;

  @NonNull
  public final TextView tvInterceptFrontTime;

  /**
   * Stores each argument as given, with no checks. Only bind makes sure every view was actually
   * found before calling this.
   */
  public VemultitrackLiteFragmentTrimBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivPlayerState, @NonNull TrimRangeSeekbarPlus extRangeSeekBar,
      @NonNull RelativeLayout progressLayout, @NonNull FrameLayout rlSeekbarPlus,
      @NonNull VideoThumbNailAlterView splitVideoView, @NonNull LinearLayout timelineMedia,
      @NonNull LayoutBottomMenuBinding titlebar, @NonNull TextView tvDuration,
      @NonNull TextView tvInterceptBehindTime, @NonNull TextView tvInterceptFrontTime) {
    this.rootView = rootView;
    this.ivPlayerState = ivPlayerState;
    this.extRangeSeekBar = extRangeSeekBar;
    this.progressLayout = progressLayout;
    this.rlSeekbarPlus = rlSeekbarPlus;
    this.splitVideoView = splitVideoView;
    this.timelineMedia = timelineMedia;
    this.titlebar = titlebar;
    this.tvDuration = tvDuration;
    this.tvInterceptBehindTime = tvInterceptBehindTime;
    this.tvInterceptFrontTime = tvInterceptFrontTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VemultitrackLiteFragmentTrimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root and not parent. The
    // addView call below is the only place the root gets attached.
    View root = inflater.inflate(R.layout.vemultitrack_lite_fragment_trim, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VemultitrackLiteFragmentTrimBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first one missing, break out and report its id.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and landing on the
    // error report with id set to the id that was not found.
    missingId: {
      id = R.id.ivPlayerState;
      ImageView ivPlayerState = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayerState == null) {
        break missingId;
      }

      // Several fields take their values from ids with other spellings: m_extRangeSeekBar,
      // progresslayout, rlSeekbarplus, split_videoview and timeline_media. Missing-view messages
      // use these id names, not the field names.
      id = R.id.m_extRangeSeekBar;
      TrimRangeSeekbarPlus extRangeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (extRangeSeekBar == null) {
        break missingId;
      }

      id = R.id.progresslayout;
      RelativeLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.rlSeekbarplus;
      FrameLayout rlSeekbarPlus = ViewBindings.findChildViewById(rootView, id);
      if (rlSeekbarPlus == null) {
        break missingId;
      }

      id = R.id.split_videoview;
      VideoThumbNailAlterView splitVideoView = ViewBindings.findChildViewById(rootView, id);
      if (splitVideoView == null) {
        break missingId;
      }

      id = R.id.timeline_media;
      LinearLayout timelineMedia = ViewBindings.findChildViewById(rootView, id);
      if (timelineMedia == null) {
        break missingId;
      }

      id = R.id.titlebar;
      // Looked up as a plain View because it is handed to LayoutBottomMenuBinding.bind below
      // rather than stored directly.
      View titlebar = ViewBindings.findChildViewById(rootView, id);
      if (titlebar == null) {
        break missingId;
      }
      // The nested bind runs before the remaining three lookups. Any exception it throws is not
      // caught here, so it leaves this method without reaching the missing-id report below.
      LayoutBottomMenuBinding binding_titlebar = LayoutBottomMenuBinding.bind(titlebar);

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvInterceptBehindTime;
      TextView tvInterceptBehindTime = ViewBindings.findChildViewById(rootView, id);
      if (tvInterceptBehindTime == null) {
        break missingId;
      }

      id = R.id.tvInterceptFrontTime;
      TextView tvInterceptFrontTime = ViewBindings.findChildViewById(rootView, id);
      if (tvInterceptFrontTime == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all ten lookups succeed. The nested binding is
      // stored in place of the raw titlebar view.
      return new VemultitrackLiteFragmentTrimBinding((LinearLayout) rootView, ivPlayerState,
          extRangeSeekBar, progressLayout, rlSeekbarPlus, splitVideoView, timelineMedia,
          binding_titlebar, tvDuration, tvInterceptBehindTime, tvInterceptFrontTime);
    }
    // Turns the failed id into its package:type/entry name. A missing tvDuration, for example,
    // gives a message ending in id/tvDuration.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
