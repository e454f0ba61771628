/*
 * Exposes a ConstraintLayout held in a public, reassignable root field as the binding root;
 * getRoot returns that field unchanged.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class VemultitrackCaptionItemAnimBinding implements ViewBinding {
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.root;
    }

    @NonNull
    public ConstraintLayout root;
}
