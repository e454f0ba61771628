package com.altavan.picture.widget.photoview;

import android.view.View;

/**
 * Called when the user taps a PhotoView: the view and the tap position in it.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
