/*
 * Wraps one RelativeLayout as a ViewBinding whose root view is that layout.
 */
package com.pelvovik.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityPreviewBinding implements ViewBinding {
    @NonNull
    public RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the layout last assigned to the public field; callers set it before asking.
        return rootView;
    }

}
