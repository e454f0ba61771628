package com.pelvovik.ui.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the range bars over a duration (ms): the listener they report to, and the margin d
 * (pixels) left of the track's 0 and right of its end.
 */
public class RangSeekBarBase extends View {

    public interface OnRangeSeekBarChangeListener {
        /**
         * A drag starts on thumb (0 none, 1 left, 2 right, others per bar); false ignores it.
         */
        boolean beginTouch(int thumb);

        /**
         * A drag ended with the range start to end and the play position progress (ms).
         */
        void rangeSeekBarValuesChanged(int start, int end, int progress);

        /**
         * The dragged thumb is at progress (ms).
         */
        void rangeSeekBarValuesChanging(int progress);
    }

    /**
     * Pixels between the view's edges and the track.
     */
    public int d;

    public RangSeekBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width (px) of a thumb's icon.
     */
    public int thumbIconWidth;

    public int getpadding() {
        return d;
    }
}
