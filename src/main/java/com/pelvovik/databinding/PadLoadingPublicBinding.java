/*
 * Exposes a CustomLoadingView held in a public, reassignable root field as the binding root;
 * getRoot returns that field unchanged.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelvovik.ui.loading.CustomLoadingView;

public final class PadLoadingPublicBinding implements ViewBinding {
    @Override
    @NonNull
    public CustomLoadingView getRoot() {
        return this.root;
    }

    @NonNull
    public CustomLoadingView root;
}
