/*
 * Wraps a LinearLayout root kept in a public, reassignable field; getRoot returns whatever view
 * that field currently holds.
 */
package com.pelvovik.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DropdownlistPopupwindowBinding implements ViewBinding {
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
