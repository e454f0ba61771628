/*
 * Draws a light grey dot at each step from 0 to max, then lets the stock seek bar paint its track
 * and thumb on top of them.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar over a few discrete steps (0..max), with a mark at each step.
 */
public class DragSeekBar extends AppCompatSeekBar {
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DragSeekBar(Context context) {
        this(context, null);
    }

    public DragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(Color.LTGRAY);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int max = getMax();
        // With max 0 there are no steps to mark, and the division by max below is skipped.
        if (max > 0) {
            float left = getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float cy = getHeight() / 2f;
            for (int i = 0; i <= max; i++) {
                // Step i lands at i/max of the padded width: with max 4 and a 200 px width, the
                // dots sit at 0, 50, 100, 150 and 200 px past the left padding.
                canvas.drawCircle(left + width * i / max, cy, 6, markPaint);
            }
        }
        super.onDraw(canvas);
    }
}
