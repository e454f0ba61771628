/*
 * Binds a list item whose root is a SpecialItemFrameLayout holding an llAdjust LinearLayout and a
 * tvName TextView. inflate builds the tree without attaching and optionally adds it to parent.
 * bind then looks up both children and returns an immutable holder, or throws a
 * NullPointerException naming the first ID not found.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;
import com.pelvovik.ui.SpecialItemFrameLayout;

public final class VemultitrackCaptionItemTextLayoutBinding implements ViewBinding {
    @NonNull
    public final SpecialItemFrameLayout root;

    @NonNull
    public final LinearLayout llAdjust;

    @NonNull
    public final TextView tvName;

    public VemultitrackCaptionItemTextLayoutBinding(@NonNull SpecialItemFrameLayout rootView,
            @NonNull LinearLayout llAdjust, @NonNull TextView tvName) {
        this.root = rootView;
        this.llAdjust = llAdjust;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public SpecialItemFrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static VemultitrackCaptionItemTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false gives the root layout params derived from
        // parent; attachToParent true with a null parent makes addView throw NullPointerException.
        View root = inflater.inflate(R.layout.vemultitrack_caption_item_text_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemultitrackCaptionItemTextLayoutBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so a missing tvName, with llAdjust present, yields a
        // message built from the resource name of R.id.tvName.
        int id;
        missingId:
        {
            id = R.id.llAdjust;
            LinearLayout llAdjust = ViewBindings.findChildViewById(rootView, id);
            if (llAdjust == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a SpecialItemFrameLayout.
            return new VemultitrackCaptionItemTextLayoutBinding((SpecialItemFrameLayout) rootView,
                    llAdjust, tvName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
