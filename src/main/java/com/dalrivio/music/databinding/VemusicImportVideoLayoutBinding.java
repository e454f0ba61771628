/*
 * Binds the vemusic_import_video_layout layout, a LinearLayout root holding a TextView, btnImport,
 * and a RecyclerView, rvData. inflate builds the view and hands its root to bind. bind looks up
 * btnImport first and then rvData, and throws a NullPointerException naming the first id it cannot
 * find. For example, if both are missing, only btnImport is reported.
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

public final class VemusicImportVideoLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView btnImport;

    @NonNull
    public final RecyclerView rvData;

    public VemusicImportVideoLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnImport, @NonNull RecyclerView rvData) {
        this.rootView = rootView;
        this.btnImport = btnImport;
        this.rvData = rvData;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VemusicImportVideoLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view by hand, so bind receives the layout's own
        // root; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.vemusic_import_video_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicImportVideoLayoutBinding bind(@NonNull View rootView) {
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

            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new VemusicImportVideoLayoutBinding((LinearLayout) rootView, btnImport, rvData);
        }
        // getResourceName turns the int id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
