/*
 * Binds the root LinearLayout of the vemusic_item_sound row, the single view this binding holds.
 */
package com.dalrivio.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalrivio.music.R;

/**
 * Typed holder for vemusic_item_sound: one sound row; the adapter finds its views itself.
 */
public final class VemusicItemSoundBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    public VemusicItemSoundBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }


    @NonNull
    public static VemusicItemSoundBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach the row, so the parent's layout params still apply; addView
        // follows only when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.vemusic_item_sound, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicItemSoundBinding bind(@NonNull View rootView) {
        // bind finds no children; any root type other than LinearLayout throws ClassCastException
        // on this cast.
        return new VemusicItemSoundBinding((LinearLayout) rootView);
    }
}
