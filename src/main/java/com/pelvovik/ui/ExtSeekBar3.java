package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ExtSeekBar2 whose left end stands for a given value (e.g. 0.1 for spacing, 0.5 for a sense
 * bar) and whose track inset can be set.
 */
public class ExtSeekBar3 extends ExtSeekBar2 {

    public ExtSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The value at the left end of the bar.
     */
    public void setLeftValue(float leftValue) {
        setMinPosition(leftValue);
    }

    /**
     * The track's inset from the view's sides, in pixels.
     */
    public void setInternalMargin(int margin) {
        sidePadding = margin;
        invalidate();
    }

    public void setIsShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
        invalidate();
    }
}
