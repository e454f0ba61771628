package com.dalrivio.publik.ui.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the lite tools' range bars over a duration (ms) and the listener they report a drag to.
 */
public class RangSeekBarBase extends View {

    public interface OnRangeSeekBarChangeListener {
        /**
         * A drag starts on what the bar calls touch (0 none, 1 min handle, 2 max handle, 3 the
         * progress line); false leaves the touch to the bar alone.
         */
        boolean beginTouch(int touch);

        /**
         * A drag ended with the range min to max; progress is the play position (ms), -1 when
         * the range was set without a touch.
         */
        void rangeSeekBarValuesChanged(long min, long max, long progress);

        /**
         * The dragged handle or line is at progress (ms).
         */
        void rangeSeekBarValuesChanging(long progress);
    }

    public RangSeekBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
