/*
 * Ties 33 required child views of an editing layout resource, several of custom types, to public
 * final fields so callers need no lookups of their own. The one-argument inflate delegates to the
 * three-argument one. That method inflates the resource unattached, adds it to the parent if
 * asked, and passes the root to bind. bind fetches each view by ID in a fixed order and leaves its
 * labeled block at the first null. It then throws with that ID's resource name, and it calls the
 * constructor only when every lookup succeeded.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.face.FaceView;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.camera.ui.CameraMenu;

public final class VemultitrackEditLiteLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree; bind casts the view it receives to ConstraintLayout, and every
   * other field is found inside this view's children.
   */
  public final ConstraintLayout rootView;

  public final LinearLayout bottomMenu;

  public final ImageView btnPlay;

  public final RelativeLayout contentLayout;

  public final DragBorderLineView dblView;

  /**
   * The assignment in bind casts the found view to EditDragView, so a view of another class under
   * R.id.drag_sticker throws ClassCastException rather than giving null.
   */
  public final EditDragView dragSticker;

  public final FaceView faceSticker;

  public final FrameLayout flTextToSpeech;

  public final FrameLayout fullFragment;

  public final FrameLayout functionFragment;

  /**
   * This field and each of the other CameraMenu fields need a CameraMenu under their own ID, or
   * the cast in bind fails.
   */
  public final CameraMenu ivBeauty;

  public final ImageView ivCancel;

  /**
   * The view under R.id.ivDelete must be a Button or a subclass; ivRedo and ivRevoke carry the
   * same requirement.
   */
  public final Button ivDelete;

  public final CameraMenu ivDoodle;

  public final CameraMenu ivEdit;

  public final CameraMenu ivEffect;

  public final CameraMenu ivFilter;

  public final Button ivRedo;

  public final Button ivRevoke;

  public final CameraMenu ivSticker;

  public final CameraMenu ivText;

  public final CameraMenu ivVoice;

  public final FrameLayout linearContainer;

  public final RelativeLayout mainContent;

  public final LinearLayout manager;

  public final PreviewFrameLayout pflVideo;

  public final RelativeLayout rlTwoCancel;

  public final TextColorpickerView textColorPicker;

  /**
   * Typed as RelativeLayout, as tvShare is, so the views under these IDs must be RelativeLayouts
   * for bind to succeed.
   */
  public final RelativeLayout tvAlbum;

  public final TextView tvDragDelete;

  public final RelativeLayout tvShare;

  public final TextView tvTwoCancel;

  public final TextView tvTwoSave;

  /**
   * Last field and last lookup in bind, so a missing vvp_video is reported only when all 32
   * earlier views were found.
   */
  public final VirtualVideoView vvpVideo;

  /**
   * Stores each argument as given and checks none for null; only instances built by bind are shown
   * to have all 34 views non-null.
   */
  public VemultitrackEditLiteLayoutBinding(ConstraintLayout rootView, LinearLayout bottomMenu,
      ImageView btnPlay, RelativeLayout contentLayout, DragBorderLineView dblView,
      EditDragView dragSticker, FaceView faceSticker, FrameLayout flTextToSpeech,
      FrameLayout fullFragment, FrameLayout functionFragment, CameraMenu ivBeauty, ImageView ivCancel,
      Button ivDelete, CameraMenu ivDoodle, CameraMenu ivEdit, CameraMenu ivEffect,
      CameraMenu ivFilter, Button ivRedo, Button ivRevoke, CameraMenu ivSticker, CameraMenu ivText,
      CameraMenu ivVoice, FrameLayout linearContainer, RelativeLayout mainContent,
      LinearLayout manager, PreviewFrameLayout pflVideo, RelativeLayout rlTwoCancel,
      TextColorpickerView textColorPicker, RelativeLayout tvAlbum, TextView tvDragDelete,
      RelativeLayout tvShare, TextView tvTwoCancel, TextView tvTwoSave, VirtualVideoView vvpVideo) {
    this.rootView = rootView;
    this.bottomMenu = bottomMenu;
    this.btnPlay = btnPlay;
    this.contentLayout = contentLayout;
    this.dblView = dblView;
    this.dragSticker = dragSticker;
    this.faceSticker = faceSticker;
    this.flTextToSpeech = flTextToSpeech;
    this.fullFragment = fullFragment;
    this.functionFragment = functionFragment;
    this.ivBeauty = ivBeauty;
    this.ivCancel = ivCancel;
    this.ivDelete = ivDelete;
    this.ivDoodle = ivDoodle;
    this.ivEdit = ivEdit;
    this.ivEffect = ivEffect;
    this.ivFilter = ivFilter;
    this.ivRedo = ivRedo;
    this.ivRevoke = ivRevoke;
    this.ivSticker = ivSticker;
    this.ivText = ivText;
    this.ivVoice = ivVoice;
    this.linearContainer = linearContainer;
    this.mainContent = mainContent;
    this.manager = manager;
    this.pflVideo = pflVideo;
    this.rlTwoCancel = rlTwoCancel;
    this.textColorPicker = textColorPicker;
    this.tvAlbum = tvAlbum;
    this.tvDragDelete = tvDragDelete;
    this.tvShare = tvShare;
    this.tvTwoCancel = tvTwoCancel;
    this.tvTwoSave = tvTwoSave;
    this.vvpVideo = vvpVideo;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static VemultitrackEditLiteLayoutBinding inflate(LayoutInflater inflater) {
    // Passing null and false leaves the root unattached and without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  public static VemultitrackEditLiteLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is never given to the inflater; attaching happens through addView, which
    // throws NullPointerException when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.vemultitrack_edit_lite_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs whether or not the root was attached, so a missing view can throw after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches the subtrees of rootView's children, not rootView
   * itself, so rootView must be the layout's root; on success it is also cast to ConstraintLayout.
   */
  public static VemultitrackEditLiteLayoutBinding bind(View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Each step stores the ID before looking it up, so when the block is left, id names the view
      // that was not found.
      id = R.id.bottomMenu;
      LinearLayout bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }

      // For example, with bottomMenu present but btnPlay absent, the block is left here with id
      // equal to R.id.btnPlay, and the exception names that resource.
      id = R.id.btnPlay;
      ImageView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.dbl_view;
      DragBorderLineView dblView = ViewBindings.findChildViewById(rootView, id);
      if (dblView == null) {
        break missingId;
      }

      id = R.id.drag_sticker;
      EditDragView dragSticker = ViewBindings.findChildViewById(rootView, id);
      if (dragSticker == null) {
        break missingId;
      }

      id = R.id.face_sticker;
      FaceView faceSticker = ViewBindings.findChildViewById(rootView, id);
      if (faceSticker == null) {
        break missingId;
      }

      id = R.id.flTextToSpeech;
      FrameLayout flTextToSpeech = ViewBindings.findChildViewById(rootView, id);
      if (flTextToSpeech == null) {
        break missingId;
      }

      id = R.id.fullFragment;
      FrameLayout fullFragment = ViewBindings.findChildViewById(rootView, id);
      if (fullFragment == null) {
        break missingId;
      }

      id = R.id.functionFragment;
      FrameLayout functionFragment = ViewBindings.findChildViewById(rootView, id);
      if (functionFragment == null) {
        break missingId;
      }

      // The order of the checks decides which single ID is reported when several are missing: with
      // both ivBeauty and ivVoice absent, only ivBeauty is named.
      id = R.id.ivBeauty;
      CameraMenu ivBeauty = ViewBindings.findChildViewById(rootView, id);
      if (ivBeauty == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      Button ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivDoodle;
      CameraMenu ivDoodle = ViewBindings.findChildViewById(rootView, id);
      if (ivDoodle == null) {
        break missingId;
      }

      id = R.id.ivEdit;
      CameraMenu ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.ivEffect;
      CameraMenu ivEffect = ViewBindings.findChildViewById(rootView, id);
      if (ivEffect == null) {
        break missingId;
      }

      id = R.id.ivFilter;
      CameraMenu ivFilter = ViewBindings.findChildViewById(rootView, id);
      if (ivFilter == null) {
        break missingId;
      }

      id = R.id.ivRedo;
      Button ivRedo = ViewBindings.findChildViewById(rootView, id);
      if (ivRedo == null) {
        break missingId;
      }

      id = R.id.ivRevoke;
      Button ivRevoke = ViewBindings.findChildViewById(rootView, id);
      if (ivRevoke == null) {
        break missingId;
      }

      id = R.id.ivSticker;
      CameraMenu ivSticker = ViewBindings.findChildViewById(rootView, id);
      if (ivSticker == null) {
        break missingId;
      }

      id = R.id.ivText;
      CameraMenu ivText = ViewBindings.findChildViewById(rootView, id);
      if (ivText == null) {
        break missingId;
      }

      id = R.id.ivVoice;
      CameraMenu ivVoice = ViewBindings.findChildViewById(rootView, id);
      if (ivVoice == null) {
        break missingId;
      }

      id = R.id.linearContainer;
      FrameLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      id = R.id.mainContent;
      RelativeLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.manager;
      LinearLayout manager = ViewBindings.findChildViewById(rootView, id);
      if (manager == null) {
        break missingId;
      }

      // The generic lookup is cast to PreviewFrameLayout on assignment, so a view of the wrong
      // class under pfl_video throws ClassCastException before any later lookup runs.
      id = R.id.pfl_video;
      PreviewFrameLayout pflVideo = ViewBindings.findChildViewById(rootView, id);
      if (pflVideo == null) {
        break missingId;
      }

      id = R.id.rlTwoCancel;
      RelativeLayout rlTwoCancel = ViewBindings.findChildViewById(rootView, id);
      if (rlTwoCancel == null) {
        break missingId;
      }

      id = R.id.text_color_picker;
      TextColorpickerView textColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (textColorPicker == null) {
        break missingId;
      }

      id = R.id.tvAlbum;
      RelativeLayout tvAlbum = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbum == null) {
        break missingId;
      }

      id = R.id.tvDragDelete;
      TextView tvDragDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDragDelete == null) {
        break missingId;
      }

      id = R.id.tvShare;
      RelativeLayout tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.tvTwoCancel;
      TextView tvTwoCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvTwoCancel == null) {
        break missingId;
      }

      id = R.id.tvTwoSave;
      TextView tvTwoSave = ViewBindings.findChildViewById(rootView, id);
      if (tvTwoSave == null) {
        break missingId;
      }

      id = R.id.vvp_video;
      VirtualVideoView vvpVideo = ViewBindings.findChildViewById(rootView, id);
      if (vvpVideo == null) {
        break missingId;
      }

      // Reached only after all 33 lookups returned non-null; a root that is not a ConstraintLayout
      // throws ClassCastException here instead of the missing-view error.
      return new VemultitrackEditLiteLayoutBinding((ConstraintLayout) rootView, bottomMenu, btnPlay,
          contentLayout, dblView, dragSticker, faceSticker, flTextToSpeech, fullFragment, functionFragment,
          ivBeauty, ivCancel, ivDelete, ivDoodle, ivEdit, ivEffect, ivFilter, ivRedo, ivRevoke,
          ivSticker, ivText, ivVoice, linearContainer, mainContent, manager, pflVideo, rlTwoCancel,
          textColorPicker, tvAlbum, tvDragDelete, tvShare, tvTwoCancel, tvTwoSave, vvpVideo);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message, and it
    // throws Resources.NotFoundException if these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so code that wants to catch the missing-view case must catch
    // that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
