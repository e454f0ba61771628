/*
 * Wraps a layout whose root view is itself a CustomLoadingView, so root and loadingView always
 * refer to the same object.
 */
package com.pelvovik.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pelvovik.ui.loading.CustomLoadingView;

public final class LoadingPublicBinding implements ViewBinding {
    @NonNull
    public final CustomLoadingView root;

    @NonNull
    public final CustomLoadingView loadingView;

    public LoadingPublicBinding(@NonNull CustomLoadingView rootView,
            @NonNull CustomLoadingView loadingView) {
        this.root = rootView;
        this.loadingView = loadingView;
    }

    @Override
    @NonNull
    public CustomLoadingView getRoot() {
        return root;
    }

    @NonNull
    public static LoadingPublicBinding bind(@NonNull View rootView) {
        // Rejects a null root with a NullPointerException carrying the parameter name, before any
        // cast is attempted.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No child lookup is needed here; a root of any other type throws ClassCastException.
        CustomLoadingView loadingView = (CustomLoadingView) rootView;
        return new LoadingPublicBinding(loadingView, loadingView);
    }
}
