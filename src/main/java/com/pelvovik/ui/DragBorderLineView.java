/*
 * Draws short white tick marks at the midpoints of its edges as drag handles. The verticalLine
 * flag adds horizontal ticks on the left and right sides, and the horizontalLine flag adds
 * vertical ticks on the top and bottom.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 类的描述:拖动边框线
 */
public class DragBorderLineView extends View {
    public Paint paint;
    public int lineLength = 20;
    public boolean verticalLine = false,
            horizontalLine = false;

    public DragBorderLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6);
        // Tick length is 25dp in pixels, while the stroke width above stays a raw 6 pixels.
        lineLength = CoreUtils.dpToPixel(25);
    }

    public void drawHorLine(boolean drawHorLine) {
        this.horizontalLine = drawHorLine;
        invalidate();
    }

    public void drawVerLine(boolean drawVerLine) {
        this.verticalLine = drawVerLine;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (verticalLine) {
            // Each tick runs inward lineLength pixels from an edge, centered on that edge.
            canvas.drawLine(0, getHeight() / 2, lineLength, getHeight() / 2, paint);
            canvas.drawLine(getWidth() - lineLength, getHeight() / 2, getWidth(), getHeight() / 2, paint);
        }
        if (horizontalLine) {
            canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, lineLength, paint);
            canvas.drawLine(getWidth() / 2, getHeight() - lineLength, getWidth() / 2, getHeight(), paint);
        }
    }
}
