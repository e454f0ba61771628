/*
 * Ties a title, a message and two buttons in one dialog layout resource to typed public fields.
 * inflate builds the layout without attaching it, attaches it to the parent if asked, and passes
 * the root to bind. bind looks up the four views in a fixed order and throws, naming the first
 * missing ID, unless all of them are present.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;

public final class VemultitrackDialogClearLayoutBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final Button cancelButton;

  public final TextView messageText;

  public final Button sureButton;

  public final TextView titleText;

  public VemultitrackDialogClearLayoutBinding(LinearLayout rootView, Button cancelButton,
      TextView messageText, Button sureButton, TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.messageText = messageText;
    this.sureButton = sureButton;
    this.titleText = titleText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static VemultitrackDialogClearLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VemultitrackDialogClearLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching the root; the addView call below
    // attaches it, and it throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.vemultitrack_dialog_clear_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs even after the root was added to parent, so a missing view can throw while the root is
    // already attached.
    return bind(root);
  }

  public static VemultitrackDialogClearLayoutBinding bind(View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.tvCancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.tvMsg;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tvSure;
      Button sureButton = ViewBindings.findChildViewById(rootView, id);
      if (sureButton == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The constructor runs only when every lookup succeeded; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new VemultitrackDialogClearLayoutBinding((LinearLayout) rootView, cancelButton,
          messageText, sureButton, titleText);
    }
    // When both tvSure and tvTitle are absent, only tvSure is reported, because the block is left
    // at the first failed check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
