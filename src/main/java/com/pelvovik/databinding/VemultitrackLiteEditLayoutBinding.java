/*
 * Binds a RelativeLayout-rooted editing layout to 41 typed view fields: ImageViews, TextViews,
 * nested layouts, custom drag and ruler views, a seek bar, a loading indicator and a video view.
 * Both inflate overloads build the tree from the layout resource and pass its root to bind. bind
 * resolves 39 children by ID in a fixed order and builds the binding only once every one of them
 * is present. The first absent child stops the lookup with a NullPointerException naming its
 * resource. The constructor stores each view in a final field, and getRoot returns the same object
 * that rootLayout also holds.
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
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.avi.AVLoadingIndicatorView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.RulerView;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.ui.RotateRelativeLayout;

public final class VemultitrackLiteEditLayoutBinding implements ViewBinding {
  /**
   * Typed RelativeLayout and returned by getRoot, so bind requires the inflated root element
   * itself to be a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ImageView btnFull;

  @NonNull
  public final ImageView btnFullPlay;

  @NonNull
  public final ImageView btnFullScreen;

  @NonNull
  public final ImageView btnKeyframe;

  @NonNull
  public final ImageView btnLock;

  @NonNull
  public final ImageView btnLockPip;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final ImageView btnReduction;

  @NonNull
  public final ImageView btnReset;

  @NonNull
  public final ImageView btnUndo;

  @NonNull
  public final ImageView btnVisible;

  @NonNull
  public final DragBorderLineView dblView;

  /**
   * dragMedia and dragPip share the EditDragMediaView type but come from separate IDs, so they are
   * two distinct view instances.
   */
  @NonNull
  public final EditDragMediaView dragMedia;

  @NonNull
  public final EditDragMediaView dragPip;

  @NonNull
  public final EditDragView dragSticker;

  @NonNull
  public final RelativeLayout fragment;

  @NonNull
  public final ImageView ivGraffiti;

  /**
   * Despite its name this field is a FrameLayout, so LinearLayout-specific calls do not apply to
   * it.
   */
  @NonNull
  public final FrameLayout linearContainer;

  @NonNull
  public final LinearLayout llControl;

  /**
   * Despite the ll prefix this is a RotateRelativeLayout, not a LinearLayout like the other ll
   * fields.
   */
  @NonNull
  public final RotateRelativeLayout llFullScreen;

  @NonNull
  public final LinearLayout llLock;

  @NonNull
  public final LinearLayout llMenu;

  @NonNull
  public final LinearLayout llMenuFragment;

  /**
   * Not looked up by ID: bind fills it with rootView itself, so it duplicates root instead of
   * referring to a nested layout.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final PreviewFrameLayout pflVideo;

  @NonNull
  public final RelativeLayout rlFuScreen;

  @NonNull
  public final RelativeLayout rlMenu;

  @NonNull
  public final RelativeLayout rlPlay;

  @NonNull
  public final RelativeLayout rlVideo;

  @NonNull
  public final RulerView rulerView;

  @NonNull
  public final ExtSeekBar2 sbTime;

  @NonNull
  public final AVLoadingIndicatorView seekLoading;

  @NonNull
  public final RelativeLayout titlebarLayout;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvPrompt;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final VirtualVideoView vvpVideo;

  /**
   * Parameters follow field order, with rootLayout between llMenuFragment and pflVideo. bind
   * passes them by position, so reordering one list without the other silently swaps views of the
   * same type, such as the eleven ImageView buttons. No checks run here; only bind ensures the
   * views are non-null.
   */
  public VemultitrackLiteEditLayoutBinding(@NonNull RelativeLayout root, @NonNull ImageView btnFull,
      @NonNull ImageView btnFullPlay, @NonNull ImageView btnFullScreen,
      @NonNull ImageView btnKeyframe, @NonNull ImageView btnLock, @NonNull ImageView btnLockPip,
      @NonNull ImageView btnPlay, @NonNull ImageView btnReduction, @NonNull ImageView btnReset,
      @NonNull ImageView btnUndo, @NonNull ImageView btnVisible,
      @NonNull DragBorderLineView dblView, @NonNull EditDragMediaView dragMedia,
      @NonNull EditDragMediaView dragPip, @NonNull EditDragView dragSticker,
      @NonNull RelativeLayout fragment, @NonNull ImageView ivGraffiti,
      @NonNull FrameLayout linearContainer, @NonNull LinearLayout llControl,
      @NonNull RotateRelativeLayout llFullScreen, @NonNull LinearLayout llLock,
      @NonNull LinearLayout llMenu, @NonNull LinearLayout llMenuFragment,
      @NonNull RelativeLayout rootLayout, @NonNull PreviewFrameLayout pflVideo,
      @NonNull RelativeLayout rlFuScreen, @NonNull RelativeLayout rlMenu,
      @NonNull RelativeLayout rlPlay, @NonNull RelativeLayout rlVideo,
      @NonNull RulerView rulerView, @NonNull ExtSeekBar2 sbTime,
      @NonNull AVLoadingIndicatorView seekLoading, @NonNull RelativeLayout titlebarLayout,
      @NonNull TextView tvCancel, @NonNull TextView tvCurrentTime, @NonNull TextView tvProgress,
      @NonNull TextView tvPrompt, @NonNull TextView tvSave, @NonNull TextView tvTotalTime,
      @NonNull VirtualVideoView vvpVideo) {
    this.root = root;
    this.btnFull = btnFull;
    this.btnFullPlay = btnFullPlay;
    this.btnFullScreen = btnFullScreen;
    this.btnKeyframe = btnKeyframe;
    this.btnLock = btnLock;
    this.btnLockPip = btnLockPip;
    this.btnPlay = btnPlay;
    this.btnReduction = btnReduction;
    this.btnReset = btnReset;
    this.btnUndo = btnUndo;
    this.btnVisible = btnVisible;
    this.dblView = dblView;
    this.dragMedia = dragMedia;
    this.dragPip = dragPip;
    this.dragSticker = dragSticker;
    this.fragment = fragment;
    this.ivGraffiti = ivGraffiti;
    this.linearContainer = linearContainer;
    this.llControl = llControl;
    this.llFullScreen = llFullScreen;
    this.llLock = llLock;
    this.llMenu = llMenu;
    this.llMenuFragment = llMenuFragment;
    this.rootLayout = rootLayout;
    this.pflVideo = pflVideo;
    this.rlFuScreen = rlFuScreen;
    this.rlMenu = rlMenu;
    this.rlPlay = rlPlay;
    this.rlVideo = rlVideo;
    this.rulerView = rulerView;
    this.sbTime = sbTime;
    this.seekLoading = seekLoading;
    this.titlebarLayout = titlebarLayout;
    this.tvCancel = tvCancel;
    this.tvCurrentTime = tvCurrentTime;
    this.tvProgress = tvProgress;
    this.tvPrompt = tvPrompt;
    this.tvSave = tvSave;
    this.tvTotalTime = tvTotalTime;
    this.vvpVideo = vvpVideo;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers can use the root without a
   * cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Passes a null parent, so LayoutInflater does not generate layout params for the root element;
   * they come from whatever container the view is later added to.
   */
  @NonNull
  public static VemultitrackLiteEditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach set to false, so the parent only supplies layout params, then adds the
   * root itself when asked. If attachToParent is true and parent is null, addView throws a
   * NullPointerException.
   */
  @NonNull
  public static VemultitrackLiteEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vemultitrack_lite_edit_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the root of this layout: every lookup searches beneath rootView, and rootView is cast
   * to RelativeLayout for both root and rootLayout.
   */
  @NonNull
  public static VemultitrackLiteEditLayoutBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one leaves the block and is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_full;
      // findChildViewById is generic and the result is cast to the declared type at assignment, so
      // a widget of another type under this ID throws ClassCastException instead of being reported
      // as missing.
      ImageView btnFull = ViewBindings.findChildViewById(rootView, id);
      if (btnFull == null) {
        break missingId;
      }

      id = R.id.btn_full_play;
      ImageView btnFullPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnFullPlay == null) {
        break missingId;
      }

      // The layout's IDs mix underscore and camelCase spellings, as btn_full_play above and
      // btnFullScreen here show, while every field is camelCase. Renaming an ID in the layout
      // breaks the matching R.id reference in this method.
      id = R.id.btnFullScreen;
      ImageView btnFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullScreen == null) {
        break missingId;
      }

      id = R.id.btn_keyframe;
      ImageView btnKeyframe = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyframe == null) {
        break missingId;
      }

      id = R.id.btn_lock;
      ImageView btnLock = ViewBindings.findChildViewById(rootView, id);
      if (btnLock == null) {
        break missingId;
      }

      id = R.id.btn_lock_pip;
      ImageView btnLockPip = ViewBindings.findChildViewById(rootView, id);
      if (btnLockPip == null) {
        break missingId;
      }

      id = R.id.btn_play;
      ImageView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_reduction;
      ImageView btnReduction = ViewBindings.findChildViewById(rootView, id);
      if (btnReduction == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      ImageView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      ImageView btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.btnVisible;
      ImageView btnVisible = ViewBindings.findChildViewById(rootView, id);
      if (btnVisible == null) {
        break missingId;
      }

      id = R.id.dbl_view;
      DragBorderLineView dblView = ViewBindings.findChildViewById(rootView, id);
      if (dblView == null) {
        break missingId;
      }

      id = R.id.dragMedia;
      EditDragMediaView dragMedia = ViewBindings.findChildViewById(rootView, id);
      if (dragMedia == null) {
        break missingId;
      }

      id = R.id.drag_pip;
      EditDragMediaView dragPip = ViewBindings.findChildViewById(rootView, id);
      if (dragPip == null) {
        break missingId;
      }

      id = R.id.drag_sticker;
      EditDragView dragSticker = ViewBindings.findChildViewById(rootView, id);
      if (dragSticker == null) {
        break missingId;
      }

      id = R.id.fragment;
      RelativeLayout fragment = ViewBindings.findChildViewById(rootView, id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.iv_graffiti;
      ImageView ivGraffiti = ViewBindings.findChildViewById(rootView, id);
      if (ivGraffiti == null) {
        break missingId;
      }

      id = R.id.linearContainer;
      FrameLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      id = R.id.ll_control;
      LinearLayout llControl = ViewBindings.findChildViewById(rootView, id);
      if (llControl == null) {
        break missingId;
      }

      id = R.id.ll_full_screen;
      RotateRelativeLayout llFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (llFullScreen == null) {
        break missingId;
      }

      id = R.id.ll_lock;
      LinearLayout llLock = ViewBindings.findChildViewById(rootView, id);
      if (llLock == null) {
        break missingId;
      }

      id = R.id.ll_menu;
      LinearLayout llMenu = ViewBindings.findChildViewById(rootView, id);
      if (llMenu == null) {
        break missingId;
      }

      id = R.id.ll_menu_fragment;
      LinearLayout llMenuFragment = ViewBindings.findChildViewById(rootView, id);
      if (llMenuFragment == null) {
        break missingId;
      }

      // This cast sits in the middle of the sequence and does not set id. The 23 lookups before it
      // run first, so a missing early child is reported by its ID before a wrongly typed root
      // could throw ClassCastException here.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.pfl_video;
      // The first lookup after the root cast. If it fails, id was set just above, so the message
      // names pfl_video rather than ll_menu_fragment.
      PreviewFrameLayout pflVideo = ViewBindings.findChildViewById(rootView, id);
      if (pflVideo == null) {
        break missingId;
      }

      id = R.id.rl_fu_screen;
      RelativeLayout rlFuScreen = ViewBindings.findChildViewById(rootView, id);
      if (rlFuScreen == null) {
        break missingId;
      }

      id = R.id.rl_menu;
      RelativeLayout rlMenu = ViewBindings.findChildViewById(rootView, id);
      if (rlMenu == null) {
        break missingId;
      }

      id = R.id.rl_play;
      RelativeLayout rlPlay = ViewBindings.findChildViewById(rootView, id);
      if (rlPlay == null) {
        break missingId;
      }

      id = R.id.rl_video;
      RelativeLayout rlVideo = ViewBindings.findChildViewById(rootView, id);
      if (rlVideo == null) {
        break missingId;
      }

      id = R.id.rulerView;
      RulerView rulerView = ViewBindings.findChildViewById(rootView, id);
      if (rulerView == null) {
        break missingId;
      }

      id = R.id.sb_time;
      ExtSeekBar2 sbTime = ViewBindings.findChildViewById(rootView, id);
      if (sbTime == null) {
        break missingId;
      }

      id = R.id.seekLoading;
      AVLoadingIndicatorView seekLoading = ViewBindings.findChildViewById(rootView, id);
      if (seekLoading == null) {
        break missingId;
      }

      id = R.id.titlebar_layout;
      RelativeLayout titlebarLayout = ViewBindings.findChildViewById(rootView, id);
      if (titlebarLayout == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_prompt;
      TextView tvPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt == null) {
        break missingId;
      }

      id = R.id.tvSave;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.vvp_video;
      // The last check. Reaching the return below means all 39 ID lookups returned non-null views.
      VirtualVideoView vvpVideo = ViewBindings.findChildViewById(rootView, id);
      if (vvpVideo == null) {
        break missingId;
      }

      // Casts rootView a second time for the root field. This cannot fail once the earlier cast
      // for rootLayout has succeeded.
      return new VemultitrackLiteEditLayoutBinding((RelativeLayout) rootView, btnFull, btnFullPlay,
          btnFullScreen, btnKeyframe, btnLock, btnLockPip, btnPlay, btnReduction, btnReset, btnUndo,
          btnVisible, dblView, dragMedia, dragPip, dragSticker, fragment, ivGraffiti,
          linearContainer, llControl, llFullScreen, llLock, llMenu, llMenuFragment, rootLayout,
          pflVideo, rlFuScreen, rlMenu, rlPlay, rlVideo, rulerView, sbTime, seekLoading,
          titlebarLayout, tvCancel, tvCurrentTime, tvProgress, tvPrompt, tvSave, tvTotalTime,
          vvpVideo);
    }
    // id holds the ID of the lookup that broke out. For example, if btn_full through tv_prompt all
    // resolve but tvSave does not, id was last set to R.id.tvSave, and getResourceName turns it
    // into the full resource name placed in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
