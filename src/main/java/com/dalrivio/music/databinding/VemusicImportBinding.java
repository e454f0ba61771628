/*
 * Binds the vemusic_import layout: a LinearLayout root holding a RelativeLayout, fragmentParent,
 * and four RadioButtons named rbImportFile, rbImportVideo, rbStore and urlDownload. inflate builds
 * the layout and hands its root to bind. bind looks the children up in that same order and throws
 * a NullPointerException naming the first one missing. For example, if rbStore is absent,
 * fragmentParent, rbImportFile and rbImportVideo are found and the message names rbStore.
 */
package com.dalrivio.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrivio.music.R;

public final class VemusicImportBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final RelativeLayout fragmentParent;

    @NonNull
    public final RadioButton rbImportFile;

    @NonNull
    public final RadioButton rbImportVideo;

    @NonNull
    public final RadioButton rbStore;

    @NonNull
    public final RadioButton urlDownload;

    /**
     * Stores the views as given; bind calls it only once all five children have been found.
     */
    public VemusicImportBinding(@NonNull LinearLayout rootView,
            @NonNull RelativeLayout fragmentParent,
            @NonNull RadioButton rbImportFile, @NonNull RadioButton rbImportVideo,
            @NonNull RadioButton rbStore, @NonNull RadioButton urlDownload) {
        this.rootView = rootView;
        this.fragmentParent = fragmentParent;
        this.rbImportFile = rbImportFile;
        this.rbImportVideo = rbImportVideo;
        this.rbStore = rbStore;
        this.urlDownload = urlDownload;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VemusicImportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view by hand, so bind receives the layout's own
        // root; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.vemusic_import, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicImportBinding bind(@NonNull View rootView) {
        // A failed lookup leaves the block with the id of the missing view.
        int id;
        missingId: {
            // id is set before each lookup, so an early exit from the block leaves it holding the
            // missing view's id.
            id = R.id.fragmentParent;
            RelativeLayout fragmentParent = ViewBindings.findChildViewById(rootView, id);
            if (fragmentParent == null) {
                break missingId;
            }

            id = R.id.rbImportFile;
            RadioButton rbImportFile = ViewBindings.findChildViewById(rootView, id);
            if (rbImportFile == null) {
                break missingId;
            }

            id = R.id.rbImportVideo;
            RadioButton rbImportVideo = ViewBindings.findChildViewById(rootView, id);
            if (rbImportVideo == null) {
                break missingId;
            }

            id = R.id.rbStore;
            RadioButton rbStore = ViewBindings.findChildViewById(rootView, id);
            if (rbStore == null) {
                break missingId;
            }

            id = R.id.urlDownload;
            RadioButton urlDownload = ViewBindings.findChildViewById(rootView, id);
            if (urlDownload == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new VemusicImportBinding((LinearLayout) rootView, fragmentParent,
                    rbImportFile, rbImportVideo, rbStore, urlDownload);
        }
        // getResourceName turns the int id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
