/*
 * Maps a value between 0.1 and 10 onto the padded width on a log scale. It draws 21 ticks, every
 * fifth one taller, and a white line at the current value. Each touch event turns its x into a
 * value rounded to one decimal and stores it. The value is then reported to the listener as a
 * start, seek or end, depending on the action, and the view redraws. setValue clamps the value
 * without notifying the listener.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler-style slider for a speed factor from 0.1 to 10, on a logarithmic scale so that 1 sits in
 * the middle. Reports the value at the start, during and at the end of a drag.
 */
public class RulerSeekbar extends View {
    private static final float MIN = 0.1f;
    private static final float MAX = 10f;
    private static final int TICKS = 20;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value = 1f;
    private OnSeekListener listener;

    public interface OnSeekListener {
        void onSeekStart(float value);

        void onSeek(float value);

        void onSeekEnd(float value);
    }

    public RulerSeekbar(Context context) {
        this(context, null);
    }

    public RulerSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(2);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStrokeWidth(6);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public void setValue(float value) {
        this.value = Math.max(MIN, Math.min(MAX, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    private float toFraction(float v) {
        // log(v / 0.1) / log(100): 0.1 gives 0, 1 gives 0.5 and 10 gives 1, which puts 1 at
        // mid-width.
        return (float) (Math.log(v / MIN) / Math.log(MAX / MIN));
    }

    private float toValue(float fraction) {
        // Clamped to 0..1, so touches beyond the padding stop at the ends.
        float f = Math.max(0, Math.min(1, fraction));
        float v = (float) (MIN * Math.pow(MAX / MIN, f));
        // Rounds to one decimal: fraction 0.25 gives 0.1 x 100^0.25 = 0.316..., which is stored as
        // 0.3.
        return Math.round(v * 10) / 10f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        float cy = getHeight() / 2f;
        for (int i = 0; i <= TICKS; i++) {
            float x = getPaddingLeft() + w * i / (float) TICKS;
            // Ticks 0, 5, 10, 15 and 20 reach half the height above and below the centre; the
            // others reach a quarter.
            float half = (i % 5 == 0) ? cy / 2 : cy / 4;
            canvas.drawLine(x, cy - half, x, cy + half, tickPaint);
        }
        float x = getPaddingLeft() + w * toFraction(value);
        canvas.drawLine(x, 0, x, getHeight(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // A view that is unmeasured or fully padded has no width to divide by, so it declines the
        // gesture.
        if (w <= 0) {
            return false;
        }
        // Every action, down and up included, moves the value to the touch point before the
        // listener hears of it.
        value = toValue((event.getX() - getPaddingLeft()) / w);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onSeekStart(value);
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) listener.onSeek(value);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Calling performClick on release keeps the view's click handling and
                // accessibility in step with the touch handling.
                performClick();
                if (listener != null) listener.onSeekEnd(value);
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
