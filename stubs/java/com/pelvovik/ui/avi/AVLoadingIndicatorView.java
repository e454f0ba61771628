/*
 * Stand-in for AVLoadingIndicatorView (the com.wang.avi loading-indicator view, copied into the app under
 * com.pelvovik.ui.avi; its base Indicator is not in the tree and no registry serves the library): an
 * indeterminate ProgressBar, so a layout's loading view spins and shows or hides as the app sets it.
 */
package com.pelvovik.ui.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
