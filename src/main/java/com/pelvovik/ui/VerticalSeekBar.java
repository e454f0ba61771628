/*
 * Draws a grey track between the +100 and -100 positions, a white line from the 0 midpoint to the
 * current value, and a white thumb at the value. yOf maps values to y so that the thumb, whose
 * radius is width/4, never leaves the view. onTouchEvent inverts that mapping, clamps the result
 * through setProgress and reports start, progress or stop to the listener, depending on the
 * action. setProgress itself notifies no one.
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
 * A vertical slider for an equalizer band, progress from -100 (bottom) to 100 (top), 0 in the
 * middle.
 */
public class VerticalSeekBar extends View {
    private static final float MAX = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 0;
    private SlideChangeListener listener;

    public interface SlideChangeListener {
        void onStart(VerticalSeekBar seekBar, float progress);

        void onProgress(VerticalSeekBar seekBar, float progress);

        void onStop(VerticalSeekBar seekBar, float progress);
    }

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.DKGRAY);
        trackPaint.setStrokeWidth(6);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(6);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(-MAX, Math.min(MAX, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    private float thumbRadius() {
        // A quarter of the width, so a 40 px wide bar has a 10 px thumb radius.
        return getWidth() / 4f;
    }

    private float yOf(float value) {
        float r = thumbRadius();
        float span = getHeight() - 2 * r;
        // 100 maps to r at the top and -100 to height - r at the bottom. With height 220 and r 10
        // the span is 200, so 0 lands at y 110 and 50 at y 60.
        return r + span * (MAX - value) / (2 * MAX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        canvas.drawLine(cx, yOf(MAX), cx, yOf(-MAX), trackPaint);
        // The filled part always starts at the centre, so it grows upward for positive values and
        // downward for negative ones.
        canvas.drawLine(cx, yOf(0), cx, yOf(progress), progressPaint);
        canvas.drawCircle(cx, yOf(progress), thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = thumbRadius();
        float span = getHeight() - 2 * r;
        // A view too short for its thumb has no span to divide by, so the gesture is refused.
        if (span <= 0) {
            return false;
        }
        // Inverse of yOf: with r 10 and span 200, a touch at y 60 gives 100 - 50 x 200 / 200 = 50.
        // Touches past either end clamp to plus or minus 100.
        setProgress(MAX - (event.getY() - r) * 2 * MAX / span);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the vertical drag once it has started
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStart(this, progress);
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) listener.onProgress(this, progress);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                performClick();
                if (listener != null) listener.onStop(this, progress);
                break;
        }
        // Returning true keeps the rest of the gesture coming here; the redraw already came from
        // setProgress.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
