/*
 * Exposes a FrameLayout kept in a public, mutable root field as the binding root; getRoot returns
 * that field.
 */
package com.pelvovik.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class RecordTopFrameLayoutBinding implements ViewBinding {
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.root;
    }

    @NonNull
    public FrameLayout root;
}
