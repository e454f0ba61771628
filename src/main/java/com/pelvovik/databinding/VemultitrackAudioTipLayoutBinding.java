/*
 * Exposes a LinearLayout from a public nullable-annotated field as the binding root; getRoot
 * returns it, null until something assigns it.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackAudioTipLayoutBinding implements ViewBinding{
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @Nullable
    public LinearLayout root;
}
