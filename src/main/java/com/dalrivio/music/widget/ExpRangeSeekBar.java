package com.dalrivio.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A range bar that also marks the playing position inside the range.
 */
public class ExpRangeSeekBar extends RangeSeekBar {
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int progress;
    /** When set, the marker follows every setProgress. */
    public boolean autoScroll;

    public ExpRangeSeekBar(Context context) {
        this(context, null);
    }

    public ExpRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(Color.RED);
        progressPaint.setStrokeWidth(3f);
    }

    public void setAutoScroll() {
        autoScroll = true;
    }

    public void canTouchRight() {
        rightTouchable = true;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(leftValue, Math.min(progress, rightValue));
        if (autoScroll) {
            invalidate();
        }
    }

    /**
     * Puts the marker back on the start of the range.
     */
    public void resetProgress() {
        progress = leftValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = valueToX(progress);
        canvas.drawLine(x, 0, x, getHeight(), progressPaint);
    }
}
