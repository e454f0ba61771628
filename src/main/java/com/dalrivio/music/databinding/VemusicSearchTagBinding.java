/*
 * Binds vemusic_search_tag, a layout whose root is a single TextView, and exposes that one view
 * under two fields, rootView and tvLabel.
 */
package com.dalrivio.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalrivio.music.R;

/**
 * Typed holder for vemusic_search_tag: one history keyword of the search page; the root is the label.
 */
public final class VemusicSearchTagBinding implements ViewBinding {
    @NonNull
    public final TextView rootView;

    @NonNull
    public final TextView tvLabel;

    public VemusicSearchTagBinding(@NonNull TextView rootView, @NonNull TextView tvLabel) {
        this.rootView = rootView;
        this.tvLabel = tvLabel;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }


    @NonNull
    public static VemusicSearchTagBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the parent supplies layout params, then added by hand;
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.vemusic_search_tag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * No view is looked up, so nothing can be reported as missing; a root that is not a TextView
     * fails the cast with ClassCastException.
     */
    @NonNull
    public static VemusicSearchTagBinding bind(@NonNull View rootView) {
        // The root is the label itself.
        return new VemusicSearchTagBinding((TextView) rootView, (TextView) rootView);
    }
}
