/*
 * Wraps a RelativeLayout as the ViewBinding root; getRoot returns the public rootLayout field as
 * is, so assign it before use.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentEditDoodleBinding implements ViewBinding {

    @NonNull
    public RelativeLayout rootLayout;

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootLayout;
    }

}
