/*
 * Wraps a single TextView as the root, kept in a public, reassignable field; getRoot returns
 * whatever view that field holds.
 */
package com.pelvovik.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AlertListviewDialogItemBinding implements ViewBinding {
    public TextView rootView;

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

}
