/*
 * Binds the root LinearLayout of the vemusic_item_effect row, the only view this binding exposes.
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
 * Typed holder for vemusic_item_effect: one sound-effect row; the adapter finds its views itself.
 */
public final class VemusicItemEffectBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    public VemusicItemEffectBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }


    @NonNull
    public static VemusicItemEffectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the parent's layout params are applied, then adds the view
        // by hand; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.vemusic_item_effect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicItemEffectBinding bind(@NonNull View rootView) {
        // No child lookup happens here; a root that is not a LinearLayout fails the cast with
        // ClassCastException.
        return new VemusicItemEffectBinding((LinearLayout) rootView);
    }
}
