/*
 * Maps the vemultitrack_text_image_layout view tree to twenty-two final, typed fields: the
 * RelativeLayout root plus twenty-one required children. Both inflate overloads build the tree and
 * pass its root to bind. bind looks up each child by id in a fixed order. It hands the urlBinding
 * include to VemultitrackTextImageUrlLayoutBinding.bind and passes everything to the constructor.
 * A missing child stops the lookup at once, and bind throws a NullPointerException carrying that
 * id's resource name. No binding object is produced in that case.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;

public final class VemultitrackTextImageLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ImageView aiImage;

  @NonNull
  public final RelativeLayout aiGroup;

  @NonNull
  public final ShapeableImageView anchorImage;

  @NonNull
  public final LinearLayout anchorGroup;

  @NonNull
  public final TextView anchorText;

  @NonNull
  public final TextView anchorExtText;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Button convertButton;

  @NonNull
  public final ImageView customImage;

  @NonNull
  public final RelativeLayout customGroup;

  @NonNull
  public final RelativeLayout emptyLayout;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final RelativeLayout textLayout;

  @NonNull
  public final LinearLayout fragmentContainer;

  @NonNull
  public final EditText titleInput;

  @NonNull
  public final TextView titleText;

  /**
   * A nested binding over the included urlBinding view, so its children are reached as
   * urlBinding.closeButton and so on rather than through fields here.
   */
  @NonNull
  public final VemultitrackTextImageUrlLayoutBinding urlBinding;

  @NonNull
  public final TextView urlCopyText;

  /**
   * Parameters follow bind's lookup order, not the field order above. A new view must be added at
   * the same position here and in the constructor call in bind, or arguments of the same type,
   * such as the many TextViews, can be silently swapped.
   */
  public VemultitrackTextImageLayoutBinding(@NonNull RelativeLayout root,
      @NonNull ImageView closeButton, @NonNull TextView confirmText,
      @NonNull LinearLayout contentLayout, @NonNull Button convertButton,
      @NonNull EditText messageInput, @NonNull EditText titleInput,
      @NonNull LinearLayout fragmentContainer, @NonNull LinearLayout anchorGroup,
      @NonNull ImageView aiImage, @NonNull ShapeableImageView anchorImage,
      @NonNull ImageView customImage, @NonNull RelativeLayout emptyLayout,
      @NonNull RelativeLayout textLayout, @NonNull TextView anchorText,
      @NonNull TextView anchorExtText, @NonNull TextView progressText,
      @NonNull TextView titleText, @NonNull TextView urlCopyText,
      @NonNull VemultitrackTextImageUrlLayoutBinding urlBinding,
      @NonNull RelativeLayout aiGroup, @NonNull RelativeLayout customGroup) {
    this.root = root;
    this.aiImage = aiImage;
    this.aiGroup = aiGroup;
    this.anchorImage = anchorImage;
    this.anchorGroup = anchorGroup;
    this.anchorText = anchorText;
    this.anchorExtText = anchorExtText;
    this.closeButton = closeButton;
    this.confirmText = confirmText;
    this.contentLayout = contentLayout;
    this.convertButton = convertButton;
    this.customImage = customImage;
    this.customGroup = customGroup;
    this.emptyLayout = emptyLayout;
    this.messageInput = messageInput;
    this.progressText = progressText;
    this.textLayout = textLayout;
    this.fragmentContainer = fragmentContainer;
    this.titleInput = titleInput;
    this.titleText = titleText;
    this.urlBinding = urlBinding;
    this.urlCopyText = urlCopyText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static VemultitrackTextImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are not resolved against any container, and the
    // view stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VemultitrackTextImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself for bind, while parent still
    // shapes its layout params. Attaching happens by hand afterwards, which requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.vemultitrack_text_image_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VemultitrackTextImageLayoutBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in alphabetical order of id name, from btnClose to vgCustom. If several ids are
    // missing, the error names the earliest one in that order. findChildViewById infers the target
    // type, so an XML view of another class fails with ClassCastException at the assignment.
    missingId: {
      id = R.id.btnClose;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The Java names do not mirror the ids. For example, this TextView field confirmText comes
      // from R.id.btnTextSure, and closeButton above comes from R.id.btnClose.
      id = R.id.btnTextSure;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.convert;
      Button convertButton = ViewBindings.findChildViewById(rootView, id);
      if (convertButton == null) {
        break missingId;
      }

      id = R.id.etMsg;
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.etTitle;
      EditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }

      id = R.id.fragment;
      LinearLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.groupAnchor;
      LinearLayout anchorGroup = ViewBindings.findChildViewById(rootView, id);
      if (anchorGroup == null) {
        break missingId;
      }

      id = R.id.ivAI;
      ImageView aiImage = ViewBindings.findChildViewById(rootView, id);
      if (aiImage == null) {
        break missingId;
      }

      id = R.id.ivAnchor;
      ShapeableImageView anchorImage = ViewBindings.findChildViewById(rootView, id);
      if (anchorImage == null) {
        break missingId;
      }

      id = R.id.ivCustom;
      ImageView customImage = ViewBindings.findChildViewById(rootView, id);
      if (customImage == null) {
        break missingId;
      }

      id = R.id.rl_empty;
      RelativeLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.rl_text;
      RelativeLayout textLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLayout == null) {
        break missingId;
      }

      id = R.id.tvAnchor;
      TextView anchorText = ViewBindings.findChildViewById(rootView, id);
      if (anchorText == null) {
        break missingId;
      }

      id = R.id.tvAnchorExt;
      TextView anchorExtText = ViewBindings.findChildViewById(rootView, id);
      if (anchorExtText == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tvUrlCopy;
      TextView urlCopyText = ViewBindings.findChildViewById(rootView, id);
      if (urlCopyText == null) {
        break missingId;
      }

      id = R.id.urlBinding;
      // Fetched as a plain View, since only its existence is checked here; its children are
      // resolved by the nested bind.
      View urlBinding = ViewBindings.findChildViewById(rootView, id);
      if (urlBinding == null) {
        break missingId;
      }
      // This nested bind can throw its own NullPointerException, naming an inner id such as
      // btnUrlClose, before vgAI or vgCustom are ever looked up.
      VemultitrackTextImageUrlLayoutBinding binding_urlBinding = VemultitrackTextImageUrlLayoutBinding.bind(urlBinding);

      id = R.id.vgAI;
      RelativeLayout aiGroup = ViewBindings.findChildViewById(rootView, id);
      if (aiGroup == null) {
        break missingId;
      }

      id = R.id.vgCustom;
      RelativeLayout customGroup = ViewBindings.findChildViewById(rootView, id);
      if (customGroup == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout, or this cast throws ClassCastException after all
      // the child lookups have already succeeded.
      return new VemultitrackTextImageLayoutBinding((RelativeLayout) rootView, closeButton,
          confirmText, contentLayout, convertButton, messageInput, titleInput, fragmentContainer,
          anchorGroup, aiImage, anchorImage, customImage, emptyLayout, textLayout, anchorText,
          anchorExtText, progressText, titleText, urlCopyText, binding_urlBinding, aiGroup,
          customGroup);
    }
    // Example: with etTitle missing, the lookups for btnClose through etMsg pass and id is left
    // equal to R.id.etTitle. The message then ends with the id's package:id/etTitle resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
