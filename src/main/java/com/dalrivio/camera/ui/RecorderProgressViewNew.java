/*
 * Draws the shutter button from four pieces of state. A status code sets the disc colour, a
 * progress against a total time sets the arc, and a recording flag sets the disc shape. Each
 * setter stores its value and asks for a redraw, and onDraw derives everything from the view's
 * current size.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shutter button of the camera menu: a ring whose arc shows the recorded time against the
 * total time, around a disc whose colour tells the status (100 photo, 101 video, 102 no duration,
 * 103 template) and that shrinks to a square while recording.
 */
public class RecorderProgressViewNew extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Status 100 paints the disc white and 103 amber; any other code, 101 and 102 included, paints
     * it red.
     */
    private int statue = 101;
    private int progress;
    private int totalTime;
    private boolean recording;

    public RecorderProgressViewNew(Context context) {
        this(context, null);
    }

    public RecorderProgressViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp, scaled by the screen density, so the ring looks the same on every
        // screen.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.rgb(0xff, 0x40, 0x40));
    }

    public void setStatue(int statue) {
        this.statue = statue;
        invalidate();
    }

    public int getStatue() {
        return statue;
    }

    /** The recorded time in ms; -1 clears the arc. */
    public void setProgress(int progress) {
        // Negative values become 0, and onDraw skips the arc at 0, so -1 clears it.
        this.progress = Math.max(0, progress);
        invalidate();
    }

    public void updateProgress(int progress) {
        setProgress(progress);
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        invalidate();
    }

    public void cancelAnimation() {
        clearAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole ring stroke inside the view.
        float half = ringPaint.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, ringPaint);
        if (totalTime > 0 && progress > 0) {
            // The sweep starts at 12 o'clock and is clamped to a full circle. For example, 3000 ms
            // of 15000 ms gives 360 * 3000 / 15000 = 72 degrees.
            canvas.drawArc(bounds, -90, 360f * Math.min(progress, totalTime) / totalTime, false, arcPaint);
        }
        // The colour is set again on each draw, so a status change shows on the next redraw.
        discPaint.setColor(statue == 100 ? Color.WHITE : statue == 103 ? Color.rgb(0xff, 0xc0, 0x30) : Color.rgb(0xff, 0x40, 0x40));
        // While recording, the larger inset shrinks the disc. In a 100 px wide view the inset is
        // 32 px instead of 15 px.
        float inset = getWidth() * (recording ? 0.32f : 0.15f);
        RectF disc = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        if (recording) {
            // The corner radius is a quarter of the inset, 8 px in a 100 px view, so the disc
            // reads as a rounded square.
            canvas.drawRoundRect(disc, inset / 4, inset / 4, discPaint);
        } else {
            canvas.drawOval(disc, discPaint);
        }
    }
}
