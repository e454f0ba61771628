/*
 * Binds the link import page of vemusic_url_down_layout: a root LinearLayout holding the link
 * EditText, the download ImageView, the RecyclerView of sounds and the ViewStub of the empty hint.
 * bind looks up the four children by id in that order and builds the binding only when all are
 * present.
 */
package com.dalrivio.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrivio.music.R;

/**
 * Typed holder for vemusic_url_down_layout: the link import page: the link box, its download button, the list of fetched sounds and the stub of the empty hint.
 */
public final class VemusicUrlDownLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final EditText etUrl;

    @NonNull
    public final ImageView ivDown;

    @NonNull
    public final RecyclerView rvData;

    @NonNull
    public final ViewStub vStubHint;

    public VemusicUrlDownLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText etUrl, @NonNull ImageView ivDown, @NonNull RecyclerView rvData, @NonNull ViewStub vStubHint) {
        this.rootView = rootView;
        this.etUrl = etUrl;
        this.ivDown = ivDown;
        this.rvData = rvData;
        this.vStubHint = vStubHint;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }


    @NonNull
    public static VemusicUrlDownLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the parent's layout params apply, then added by hand; passing
        // attachToParent true with a null parent fails on addView.
        View root = inflater.inflate(R.layout.vemusic_url_down_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemusicUrlDownLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Each id is assigned before its lookup, so a null result breaks out with id naming the
        // first missing view. That view is then reported in a NullPointerException by its resource
        // name.
        missingId: {
            id = R.id.etUrl;
            EditText etUrl = ViewBindings.findChildViewById(rootView, id);
            if (etUrl == null) {
                break missingId;
            }

            id = R.id.ivDown;
            ImageView ivDown = ViewBindings.findChildViewById(rootView, id);
            if (ivDown == null) {
                break missingId;
            }

            id = R.id.rvData;
            RecyclerView rvData = ViewBindings.findChildViewById(rootView, id);
            if (rvData == null) {
                break missingId;
            }

            // The stub is found as a ViewStub only while it is still uninflated, since an inflated
            // stub takes itself out of the layout. The vStubHint field keeps the stub object, not
            // the view it inflates.
            id = R.id.vStubHint;
            ViewStub vStubHint = ViewBindings.findChildViewById(rootView, id);
            if (vStubHint == null) {
                break missingId;
            }

            return new VemusicUrlDownLayoutBinding((LinearLayout) rootView, etUrl, ivDown, rvData, vStubHint);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
