/*
 * Holds typed references to the views of the activity_intercept_and_crop layout, so the screen
 * reaches them without lookups of its own. inflate builds the view tree, and the private
 * constructor finds each child once by its id under the root. getRoot hands back the root
 * LinearLayout for the caller to show or attach.
 */
package com.pelvovik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alvaza.VirtualVideoView;
import com.pelvovik.R;
import com.pelvovik.ui.edit.FixedInterceptionView;
import com.pelvovik.ui.edit.ProportionalCropView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;

/**
 * Binds activity_intercept_and_crop: the trim-and-crop screen's player with its crop frame, the
 * trim timeline and the rotate/mirror menu.
 */
public final class ActivityInterceptAndCropBinding implements ViewBinding {
    /**
     * The inflated layout's root, under which every other field was looked up.
     */
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final TextView btnSure;
    @NonNull
    public final FrameLayout previewFrame;
    @NonNull
    public final VirtualVideoView player;
    @NonNull
    public final ProportionalCropView cropView;
    @NonNull
    public final ImageView ivPlay;
    @NonNull
    public final TextView tvStart;
    @NonNull
    public final TextView tvDuration;
    @NonNull
    public final TextView tvEnd;
    @NonNull
    public final FrameLayout timelineLayout;
    @NonNull
    public final ThumbHorizontalScrollView thumbScrollView;
    @NonNull
    public final ThumbNailLineGroup thumbNailLine;
    @NonNull
    public final FixedInterceptionView rangeView;
    @NonNull
    public final LinearLayout menuLayout;
    @NonNull
    public final ImageView btnRotate;
    @NonNull
    public final LinearLayout rotateLayout;
    @NonNull
    public final ImageView ivReset;
    @NonNull
    public final TextView tvReset;

    /**
     * Each lookup runs once here; the fields are final, so the binding keeps these view instances
     * for its whole life.
     */
    private ActivityInterceptAndCropBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        btnBack = rootView.findViewById(R.id.btnBack);
        btnSure = rootView.findViewById(R.id.btnSure);
        previewFrame = rootView.findViewById(R.id.previewFrame);
        player = rootView.findViewById(R.id.player);
        cropView = rootView.findViewById(R.id.cropView);
        ivPlay = rootView.findViewById(R.id.ivPlay);
        tvStart = rootView.findViewById(R.id.tvStart);
        tvDuration = rootView.findViewById(R.id.tvDuration);
        tvEnd = rootView.findViewById(R.id.tvEnd);
        timelineLayout = rootView.findViewById(R.id.timelineLayout);
        thumbScrollView = rootView.findViewById(R.id.thumbScrollView);
        thumbNailLine = rootView.findViewById(R.id.thumbNailLine);
        rangeView = rootView.findViewById(R.id.rangeView);
        menuLayout = rootView.findViewById(R.id.menuLayout);
        btnRotate = rootView.findViewById(R.id.btnRotate);
        rotateLayout = rootView.findViewById(R.id.rotateLayout);
        ivReset = rootView.findViewById(R.id.ivReset);
        tvReset = rootView.findViewById(R.id.tvReset);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityInterceptAndCropBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from one and is attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityInterceptAndCropBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout params are built for it; attaching is
        // left to the next step, which follows the caller's flag.
        View root = inflater.inflate(R.layout.activity_intercept_and_crop, parent, false);
        // A true flag with a null parent attaches nothing.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        return new ActivityInterceptAndCropBinding((LinearLayout) root);
    }
}
