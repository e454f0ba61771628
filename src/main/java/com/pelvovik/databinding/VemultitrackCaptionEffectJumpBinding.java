/*
 * Binds a ConstraintLayout screen made of a bar row, a data row, a RecyclerView, an ExtSeekBar2, a
 * word-size TextView and an included loading layout. inflate creates the view tree and hands it to
 * bind. bind resolves each child by ID in a fixed order, wraps the include through
 * LoadingPublicBinding.bind, and returns an immutable holder. The first missing child ends binding
 * with a NullPointerException naming its resource.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvovik.R;
import com.pelvovik.ui.ExtSeekBar2;

public final class VemultitrackCaptionEffectJumpBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final LinearLayout barLayout;

    @NonNull
    public final LinearLayout dataLayout;

    /**
     * Nested binding for the included loading layout; its root and loadingView are the same
     * CustomLoadingView.
     */
    @NonNull
    public final LoadingPublicBinding loadingLayout;

    @NonNull
    public final RecyclerView rvData;

    @NonNull
    public final ExtSeekBar2 seekbar;

    @NonNull
    public final TextView tvWordSize;

    public VemultitrackCaptionEffectJumpBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout barLayout, @NonNull LinearLayout dataLayout,
            @NonNull LoadingPublicBinding loadingLayout, @NonNull RecyclerView rvData,
            @NonNull ExtSeekBar2 seekbar, @NonNull TextView tvWordSize) {
        this.root = rootView;
        this.barLayout = barLayout;
        this.dataLayout = dataLayout;
        this.loadingLayout = loadingLayout;
        this.rvData = rvData;
        this.seekbar = seekbar;
        this.tvWordSize = tvWordSize;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static VemultitrackCaptionEffectJumpBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attach set to false lets the root take the parent's layout
        // params while the add is done by hand below. When attachToParent is true, parent must be
        // non-null, or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.vemultitrack_caption_effect_jump, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VemultitrackCaptionEffectJumpBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so on break it identifies the first child not found; for
        // example, a missing rvData reports R.id.rvData.
        int id;
        missingId:
        {
            id = R.id.barLayout;
            LinearLayout barLayout = ViewBindings.findChildViewById(rootView, id);
            if (barLayout == null) {
                break missingId;
            }

            id = R.id.dataLayout;
            LinearLayout dataLayout = ViewBindings.findChildViewById(rootView, id);
            if (dataLayout == null) {
                break missingId;
            }

            id = R.id.loadingLayout;
            View loadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }
            // The included view must be a CustomLoadingView, since LoadingPublicBinding.bind casts
            // it; otherwise a ClassCastException escapes here instead of the missing-ID error.
            LoadingPublicBinding binding_loadingLayout = LoadingPublicBinding.bind(loadingLayout);

            id = R.id.rvData;
            RecyclerView rvData = ViewBindings.findChildViewById(rootView, id);
            if (rvData == null) {
                break missingId;
            }

            id = R.id.seekbar;
            ExtSeekBar2 seekbar = ViewBindings.findChildViewById(rootView, id);
            if (seekbar == null) {
                break missingId;
            }

            id = R.id.tv_word_size;
            TextView tvWordSize = ViewBindings.findChildViewById(rootView, id);
            if (tvWordSize == null) {
                break missingId;
            }

            // This cast requires the inflated root to be a ConstraintLayout.
            return new VemultitrackCaptionEffectJumpBinding((ConstraintLayout) rootView, barLayout,
                    dataLayout, binding_loadingLayout, rvData, seekbar, tvWordSize);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
