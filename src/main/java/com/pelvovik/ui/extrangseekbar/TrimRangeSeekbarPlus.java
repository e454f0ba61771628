package com.pelvovik.ui.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The trim bar of the trim and GIF screens: the slow-motion trim bar, with an optional cap on
 * how long the selection may be.
 */
public class TrimRangeSeekbarPlus extends SlowMotionTrimRangeSeekbarPlus {
    /**
     * Longest selection (ms); 0 for no cap.
     */
    public int maxTrim;

    public TrimRangeSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxTrim(int maxTrim) {
        this.maxTrim = Math.max(0, maxTrim);
    }

    /**
     * A drag that makes the selection longer than the cap pulls the other handle along.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (maxTrim > 0 && selectedMax - selectedMin > maxTrim) {
            if (touchTarget == HANDLE_LEFT) {
                setMax(selectedMin + maxTrim);
            } else {
                setMin(selectedMax - maxTrim);
            }
        }
        return result;
    }

    /**
     * Reports what the trim screen shows and plays of the selection.
     */
    public interface onRangDurationListener {
        void onItemVideoChanged(int start, int end);

        void onItemVideoChanging(int start, int end);

        void onItemVideoPause(int progress);

        void onSeekTo(int progress);
    }
}
