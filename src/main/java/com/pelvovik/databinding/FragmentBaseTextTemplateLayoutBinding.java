/*
 * Wraps a ConstraintLayout root kept in a public, reassignable field that callers set; getRoot
 * returns whatever view that field currently holds.
 */
package com.pelvovik.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentBaseTextTemplateLayoutBinding implements ViewBinding {
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
