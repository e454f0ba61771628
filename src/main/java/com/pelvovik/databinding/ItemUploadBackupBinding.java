/*
 * Exposes a CardView root through the ViewBinding interface; rootView must be assigned before
 * getRoot returns it.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class ItemUploadBackupBinding implements ViewBinding {
  public CardView rootView;

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
