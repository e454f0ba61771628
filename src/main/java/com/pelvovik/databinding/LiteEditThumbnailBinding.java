/*
 * Exposes a LinearLayout held in a public, mutable root field as the binding root; getRoot returns
 * that field.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LiteEditThumbnailBinding implements ViewBinding {
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NonNull
    public LinearLayout root;
}
