/*
 * Binds vemusic_search_result_none, whose root LinearLayout is the only view it exposes; bind does
 * no child lookups.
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
 * Typed holder for vemusic_search_result_none: the row shown when a search section found nothing.
 */
public final class VemusicSearchResultNoneBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    public VemusicSearchResultNoneBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }


    @NonNull
    public static VemusicSearchResultNoneBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the parent's layout params apply, then added with addView
        // if asked; that path needs a non-null parent.
        View root = inflater.inflate(R.layout.vemusic_search_result_none, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicSearchResultNoneBinding bind(@NonNull View rootView) {
        // With no lookups, the only way bind fails is a root of a type other than LinearLayout,
        // which throws ClassCastException here.
        return new VemusicSearchResultNoneBinding((LinearLayout) rootView);
    }
}
