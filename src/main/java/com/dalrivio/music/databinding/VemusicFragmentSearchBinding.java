/*
 * Binds the vemusic_fragment_search layout: a LinearLayout root with dataLayout, a ClearEditText
 * etSearch, a FlexboxLayout flexBox, historyLayout, ivDelete, rvData and tvCancel. inflate builds
 * the layout and passes its root to bind. bind checks the seven child ids in a fixed order,
 * dataLayout first and tvCancel last, and stops at the first one missing. For example, if both
 * flexBox and rvData are absent, the exception names only flexBox, because the lookup order
 * reaches it first.
 */
package com.dalrivio.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.dalrivio.music.R;
import com.dalrivio.widget.ClearEditText;

public final class VemusicFragmentSearchBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout dataLayout;

    @NonNull
    public final ClearEditText etSearch;

    @NonNull
    public final FlexboxLayout flexBox;

    @NonNull
    public final LinearLayout historyLayout;

    @NonNull
    public final ImageView ivDelete;

    @NonNull
    public final RecyclerView rvData;

    @NonNull
    public final TextView tvCancel;

    /**
     * Stores the views exactly as given; bind calls it only after every lookup has returned a
     * non-null view.
     */
    public VemusicFragmentSearchBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout dataLayout, @NonNull ClearEditText etSearch,
            @NonNull FlexboxLayout flexBox, @NonNull LinearLayout historyLayout,
            @NonNull ImageView ivDelete, @NonNull RecyclerView rvData,
            @NonNull TextView tvCancel) {
        this.rootView = rootView;
        this.dataLayout = dataLayout;
        this.etSearch = etSearch;
        this.flexBox = flexBox;
        this.historyLayout = historyLayout;
        this.ivDelete = ivDelete;
        this.rvData = rvData;
        this.tvCancel = tvCancel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VemusicFragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view by hand, so bind always gets the layout's
        // own root; parent must be non-null when attachToParent is true, or addView throws.
        View root = inflater.inflate(R.layout.vemusic_fragment_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicFragmentSearchBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        missingId: {
            // Each lookup sets id first, so when the block is left early, id still holds the view
            // that failed.
            id = R.id.dataLayout;
            LinearLayout dataLayout = ViewBindings.findChildViewById(rootView, id);
            if (dataLayout == null) {
                break missingId;
            }

            id = R.id.etSearch;
            ClearEditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.flexBox;
            FlexboxLayout flexBox = ViewBindings.findChildViewById(rootView, id);
            if (flexBox == null) {
                break missingId;
            }

            id = R.id.historyLayout;
            LinearLayout historyLayout = ViewBindings.findChildViewById(rootView, id);
            if (historyLayout == null) {
                break missingId;
            }

            id = R.id.ivDelete;
            ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
            if (ivDelete == null) {
                break missingId;
            }

            id = R.id.rvData;
            RecyclerView rvData = ViewBindings.findChildViewById(rootView, id);
            if (rvData == null) {
                break missingId;
            }

            id = R.id.tvCancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new VemusicFragmentSearchBinding((LinearLayout) rootView, dataLayout, etSearch,
                    flexBox, historyLayout, ivDelete, rvData, tvCancel);
        }
        // getResourceName turns the int id into its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
