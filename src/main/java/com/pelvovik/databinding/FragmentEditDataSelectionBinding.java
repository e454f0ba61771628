/*
 * Binds a ConstraintLayout root holding a LinearLayout, a HorizontalRecyclerView and a ViewStub,
 * each found by id. inflate builds the tree from R.layout.fragment_edit_data_selection without
 * attaching it, optionally adds it to parent, and passes it to bind. bind checks nestData, rv_data
 * and stub_search_not_found in that order. It returns a holder with all three or throws a
 * NullPointerException naming the first id not found.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;
import com.dalrivio.widget.HorizontalRecyclerView;

public final class FragmentEditDataSelectionBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout nestData;

    @NonNull
    public final HorizontalRecyclerView rvData;

    /**
     * A ViewStub is found only while it is still in the hierarchy; inflating it replaces it with
     * its layout, so bind has to run on a tree whose stub has not been inflated.
     */
    @NonNull
    public final ViewStub stubSearchNotFound;

    public FragmentEditDataSelectionBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout nestData, @NonNull HorizontalRecyclerView rvData,
            @NonNull ViewStub stubSearchNotFound) {
        this.rootView = rootView;
        this.nestData = nestData;
        this.rvData = rvData;
        this.stubSearchNotFound = stubSearchNotFound;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEditDataSelectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but without attaching lets the root get layout params from it.
        // The addView below is then the only place the root is attached.
        View root = inflater.inflate(R.layout.fragment_edit_data_selection, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentEditDataSelectionBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its resource name.
        int id;
        // A missing child breaks out with id pointing at it. For example, if rv_data is absent,
        // nestData has already been found, and the message names rv_data.
        missingId: {
            id = R.id.nestData;
            LinearLayout nestData = ViewBindings.findChildViewById(rootView, id);
            if (nestData == null) {
                break missingId;
            }

            id = R.id.rv_data;
            HorizontalRecyclerView rvData = ViewBindings.findChildViewById(rootView, id);
            if (rvData == null) {
                break missingId;
            }

            id = R.id.stub_search_not_found;
            ViewStub stubSearchNotFound = ViewBindings.findChildViewById(rootView, id);
            if (stubSearchNotFound == null) {
                break missingId;
            }

            // Reached only when all three lookups succeed. The cast throws ClassCastException if
            // the bound root is not a ConstraintLayout.
            return new FragmentEditDataSelectionBinding((ConstraintLayout) rootView, nestData, rvData,
                    stubSearchNotFound);
        }
        // getResourceName turns the numeric id into its full resource name, so the message names
        // the view instead of an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
