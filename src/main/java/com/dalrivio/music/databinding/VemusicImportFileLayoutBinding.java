/*
 * Binds the vemusic_import_file_layout layout: a LinearLayout root holding a TextView, btnImport,
 * and a RecyclerView, rvData. bind looks up only those two children, in that order, and throws a
 * NullPointerException naming the first one missing. container is not looked up by id; it is the
 * root view itself, so container and rootView point to the same LinearLayout.
 */
package com.dalrivio.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrivio.music.R;

public final class VemusicImportFileLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView btnImport;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final RecyclerView rvData;

    /**
     * The parameter order is btnImport, rvData, container, which differs from the order of the
     * fields, so arguments must follow the parameter order.
     */
    public VemusicImportFileLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnImport, @NonNull RecyclerView rvData,
            @NonNull LinearLayout container) {
        this.rootView = rootView;
        this.btnImport = btnImport;
        this.container = container;
        this.rvData = rvData;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VemusicImportFileLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view by hand, so bind gets the layout's own
        // root; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.vemusic_import_file_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicImportFileLayoutBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        missingId: {
            id = R.id.btnImport;
            TextView btnImport = ViewBindings.findChildViewById(rootView, id);
            if (btnImport == null) {
                break missingId;
            }

            id = R.id.rvData;
            RecyclerView rvData = ViewBindings.findChildViewById(rootView, id);
            if (rvData == null) {
                break missingId;
            }

            // The root is reused as container, so the cast throws ClassCastException if the root
            // is not a LinearLayout.
            LinearLayout container = (LinearLayout) rootView;

            return new VemusicImportFileLayoutBinding((LinearLayout) rootView, btnImport, rvData,
                    container);
        }
        // getResourceName turns the int id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
