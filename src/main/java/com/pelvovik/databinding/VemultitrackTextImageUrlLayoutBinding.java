/*
 * Binds the tree rooted at the view it is given, such as the urlBinding include inside the text
 * image layout, to typed fields. There is no inflate method, so the view must already exist. bind
 * finds four required children in alphabetical id order. It then builds the binding, and a missing
 * child produces a NullPointerException naming that id.
 */
package com.pelvovik.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;

public final class VemultitrackTextImageUrlLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final Button convertButton;

  @NonNull
  public final EditText urlInput;

  @NonNull
  public final LinearLayout urlContent;

  /**
   * The root and the container arguments receive the same view from bind, so the two fields refer
   * to one RelativeLayout.
   */
  public VemultitrackTextImageUrlLayoutBinding(@NonNull RelativeLayout root,
      @NonNull ImageView closeButton, @NonNull Button convertButton, @NonNull EditText urlInput,
      @NonNull LinearLayout urlContent, @NonNull RelativeLayout container) {
    this.root = root;
    this.closeButton = closeButton;
    this.container = container;
    this.convertButton = convertButton;
    this.urlInput = urlInput;
    this.urlContent = urlContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static VemultitrackTextImageUrlLayoutBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The first id that fails to resolve is the one reported. A lookup finding a view of the
      // wrong class throws ClassCastException here instead.
      id = R.id.btnUrlClose;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btnUrlConvert;
      Button convertButton = ViewBindings.findChildViewById(rootView, id);
      if (convertButton == null) {
        break missingId;
      }

      id = R.id.etUrlText;
      EditText urlInput = ViewBindings.findChildViewById(rootView, id);
      if (urlInput == null) {
        break missingId;
      }

      id = R.id.urlContent;
      LinearLayout urlContent = ViewBindings.findChildViewById(rootView, id);
      if (urlContent == null) {
        break missingId;
      }

      // No lookup is made for container; it is the root itself, which findChildViewById would not
      // match because it searches only below rootView.
      RelativeLayout container = (RelativeLayout) rootView;

      return new VemultitrackTextImageUrlLayoutBinding((RelativeLayout) rootView, closeButton,
          convertButton, urlInput, urlContent, container);
    }
    // Example: if etUrlText is absent, id stays R.id.etUrlText, and the message reports its
    // package:id/etUrlText resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
