package com.dalrivio.lite.ui.extrangseekbar;

/**
 * Told by InterceptToolTrimRangeSeekbarPlus when it applies the stored range of its seekbar type
 * (1 or 2) to its handles.
 */
public interface OnInterceptActivityListener {
    void onRangeApplied(long min, long max, int seekbarType);
}
