/*
 * Exposes an ExtPreviewFrameLayout kept in a public, reassignable root field as the binding root;
 * getRoot returns it unchanged.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelvovik.ui.ExtPreviewFrameLayout;

public final class SelectPhotoListItemsBinding implements ViewBinding {
    @Override
    @NonNull
    public ExtPreviewFrameLayout getRoot() {
        return this.root;
    }

    @NonNull
    public ExtPreviewFrameLayout root;
}
