/*
 * Ties four child views of one dialog layout resource to typed public fields. The one-argument
 * inflate passes a null parent and false to the three-argument form. That form inflates the
 * resource without attaching it, adds it to the parent if asked, and hands the root to bind. bind
 * looks up the four views by ID in a fixed order and builds the binding only when every one is
 * found.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;

public final class VemultitrackDialogCapAutoTranslateLayoutBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final CheckBox applyAllCheckBox;

  public final ImageView closeImage;

  public final TextView messageText;

  public final Button sureButton;

  public VemultitrackDialogCapAutoTranslateLayoutBinding(ConstraintLayout rootView,
      CheckBox applyAllCheckBox, ImageView closeImage, TextView messageText, Button sureButton) {
    this.rootView = rootView;
    this.applyAllCheckBox = applyAllCheckBox;
    this.closeImage = closeImage;
    this.messageText = messageText;
    this.sureButton = sureButton;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static VemultitrackDialogCapAutoTranslateLayoutBinding inflate(LayoutInflater inflater) {
    // With a null parent the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  public static VemultitrackDialogCapAutoTranslateLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent never reaches the inflater, because attaching is done by addView below;
    // passing true with a null parent makes that call throw NullPointerException.
    View root = inflater.inflate(R.layout.vemultitrack_dialog_cap_auto_translate_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VemultitrackDialogCapAutoTranslateLayoutBinding bind(View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnApplyAll;
      CheckBox applyAllCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (applyAllCheckBox == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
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

      // Reached only after all four lookups returned non-null; a root that is not a
      // ConstraintLayout fails this cast with ClassCastException.
      return new VemultitrackDialogCapAutoTranslateLayoutBinding((ConstraintLayout) rootView,
          applyAllCheckBox, closeImage, messageText, sureButton);
    }
    // id still holds the ID that was being looked up when the block was left; for example, with
    // btnApplyAll and ivClose found but tvMsg absent, the message names R.id.tvMsg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
