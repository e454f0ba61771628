/*
 * Binds the vemusic_item_foot footer row, giving typed fields for its root LinearLayout, its
 * ProgressBar and its prompt TextView. inflate builds the row and bind looks the children up.
 */
package com.dalrivio.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrivio.music.R;

/**
 * Typed holder for vemusic_item_foot: the list footer with its spinner and prompt text.
 */
public final class VemusicItemFootBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView tvPrompt;

    public VemusicItemFootBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progress,
            @NonNull TextView tvPrompt) {
        this.rootView = rootView;
        this.progress = progress;
        this.tvPrompt = tvPrompt;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VemusicItemFootBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Built unattached so layout params come from the parent, then added by hand; a true
        // attachToParent with a null parent fails on addView.
        View root = inflater.inflate(R.layout.vemusic_item_foot, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicItemFootBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before each lookup, so when one comes back null the break leaves id naming
            // the missing view. progress is checked before tv_prompt.
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.tv_prompt;
            TextView tvPrompt = ViewBindings.findChildViewById(rootView, id);
            if (tvPrompt == null) {
                break missingId;
            }

            return new VemusicItemFootBinding((LinearLayout) rootView, progress, tvPrompt);
        }
        // The exception text carries the full resource name of that missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
