/*
 * Builds a typed holder for a layout whose root is a RelativeLayout with six required child views
 * found by id. Either inflate overload creates the tree from R.layout.dialog_pro_loading, adds it
 * to a parent only when asked, and passes it to bind. bind looks up every child in a fixed order.
 * It then returns a binding with all six final fields set, or throws a NullPointerException naming
 * the first id it could not find.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;

public final class DialogProLoadingBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView ivCancel;

    @NonNull
    public final LinearLayout llShakeTips;

    @NonNull
    public final ImageView loading;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvKeepWaiting;

    @NonNull
    public final TextView tvProgress;

    public DialogProLoadingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivCancel,
            @NonNull LinearLayout llShakeTips, @NonNull ImageView loading, @NonNull TextView tvCancel,
            @NonNull TextView tvKeepWaiting, @NonNull TextView tvProgress) {
        this.rootView = rootView;
        this.ivCancel = ivCancel;
        this.llShakeTips = llShakeTips;
        this.loading = loading;
        this.tvCancel = tvCancel;
        this.tvKeepWaiting = tvKeepWaiting;
        this.tvProgress = tvProgress;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for a standalone view tree: no parent is supplied and nothing is attached.
     */
    @NonNull
    public static DialogProLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogProLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated with the parent so its layout params can be generated, but not
        // attached. The explicit addView below then adds it at most once.
        View root = inflater.inflate(R.layout.dialog_pro_loading, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogProLoadingBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its resource name.
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding that view's
        // id, skipping the return and reaching the error path. If both ll_shake_tips and
        // tvProgress are absent, only ll_shake_tips is reported.
        missingId: {
            id = R.id.iv_cancel;
            ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
            if (ivCancel == null) {
                break missingId;
            }

            id = R.id.ll_shake_tips;
            LinearLayout llShakeTips = ViewBindings.findChildViewById(rootView, id);
            if (llShakeTips == null) {
                break missingId;
            }

            id = R.id.loading;
            ImageView loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.tvCancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tvKeepWaiting;
            TextView tvKeepWaiting = ViewBindings.findChildViewById(rootView, id);
            if (tvKeepWaiting == null) {
                break missingId;
            }

            id = R.id.tvProgress;
            TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
            if (tvProgress == null) {
                break missingId;
            }

            // Reached only when all six lookups succeeded. The cast throws ClassCastException if
            // the view given to bind is not a RelativeLayout.
            return new DialogProLoadingBinding((RelativeLayout) rootView, ivCancel, llShakeTips, loading,
                    tvCancel, tvKeepWaiting, tvProgress);
        }
        // getResourceName turns the numeric id into its full resource name, so the message names
        // the view instead of an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
