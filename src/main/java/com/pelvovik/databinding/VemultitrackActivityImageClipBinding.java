/*
 * Exposes a RelativeLayout held in a public, reassignable root field as the binding root; getRoot
 * returns that field.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackActivityImageClipBinding implements ViewBinding {
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.root;
    }

    @NonNull
    public RelativeLayout root;
}
