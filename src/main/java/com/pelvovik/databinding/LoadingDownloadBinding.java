/*
 * Exposes a LoadingView held in a public, mutable root field as the binding root; getRoot returns
 * that field unchanged.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelvovik.ui.loading.LoadingView;

public final class LoadingDownloadBinding implements ViewBinding {

    @Override
    @NonNull
    public LoadingView getRoot() {
        return this.root;
    }

    @NonNull
    public LoadingView root;
}
