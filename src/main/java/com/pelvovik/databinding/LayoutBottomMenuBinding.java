/*
 * Binds a bottom menu layout whose root is a RelativeLayout holding two ImageViews and a title
 * TextView. bind resolves each child by ID and builds an immutable holder, stopping at the first
 * view it cannot find.
 */
package com.pelvovik.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;

public final class LayoutBottomMenuBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final ImageView ivCancel;

    @NonNull
    public final ImageView ivSure;

    /**
     * Holds the same RelativeLayout object as root, because bind passes the cast root view for
     * both.
     */
    @NonNull
    public final RelativeLayout layout;

    @NonNull
    public final TextView tvBottomTitle;

    public LayoutBottomMenuBinding(
            @NonNull RelativeLayout rootView, @NonNull ImageView ivCancel,
            @NonNull ImageView ivSure, @NonNull RelativeLayout layout,
            @NonNull TextView tvBottomTitle) {
        this.root = rootView;
        this.ivCancel = ivCancel;
        this.ivSure = ivSure;
        this.layout = layout;
        this.tvBottomTitle = tvBottomTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static LayoutBottomMenuBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break it names the view that was not found. For
        // example, a missing ivSure leaves id at R.id.ivSure, and the exception message carries
        // that resource name.
        int id;
        missingId:
        {
            id = R.id.ivCancel;
            ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
            if (ivCancel == null) {
                break missingId;
            }

            id = R.id.ivSure;
            ImageView ivSure = ViewBindings.findChildViewById(rootView, id);
            if (ivSure == null) {
                break missingId;
            }

            // The root view itself serves as the layout, so no lookup happens here; a root that is
            // not a RelativeLayout throws ClassCastException.
            RelativeLayout layout = (RelativeLayout) rootView;

            id = R.id.tvBottomTitle;
            TextView tvBottomTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvBottomTitle == null) {
                break missingId;
            }

            return new LayoutBottomMenuBinding(layout, ivCancel, ivSure, layout,
                    tvBottomTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
