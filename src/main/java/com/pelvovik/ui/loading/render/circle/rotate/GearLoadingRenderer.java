/*
 * Built through Builder, whose width and height cap the drawn size. draw reads the clock on each
 * call and keeps no frame state. The caller must call it again every frame to animate, as
 * LoadingView does.
 */
package com.pelvovik.ui.loading.render.circle.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * The loading animation drawn by LoadingView over an item cover: a ring of teeth turning around
 * the centre of a width x height area.
 */
public class GearLoadingRenderer {
    /**
     * Number of teeth drawn around the ring.
     */
    private static final int TEETH = 8;
    /**
     * Milliseconds for one full turn of the ring.
     */
    private static final long TURN_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;

    private GearLoadingRenderer(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Draws one frame centred in bounds.
     */
    public void draw(Canvas canvas, RectF bounds) {
        // A third of the smaller of the built size and the bounds; 120x120 built with 96x96 bounds
        // gives 32. An unset builder width or height stays 0, so nothing is drawn.
        float size = Math.min(Math.min(width, height), Math.min(bounds.width(), bounds.height())) / 3f;
        if (size <= 0) {
            return;
        }
        paint.setStrokeWidth(Math.max(2f, size / 8f));
        // At uptime 600 ms the remainder 600 gives 180 degrees.
        float angle = (SystemClock.uptimeMillis() % TURN_MS) * 360f / TURN_MS;
        // save and restore undo the rotations below, so the caller's canvas comes back unchanged.
        canvas.save();
        canvas.rotate(angle, bounds.centerX(), bounds.centerY());
        for (int i = 0; i < TEETH; i++) {
            // Alpha rises from 31 for the first tooth to 255 for the eighth, so the teeth fade
            // behind the brightest one.
            paint.setAlpha(255 * (i + 1) / TEETH);
            // Each tooth is a radial line from size/2 to size above the centre; rotating by 45
            // degrees after each one spaces the eight evenly.
            canvas.drawLine(bounds.centerX(), bounds.centerY() - size / 2f, bounds.centerX(), bounds.centerY() - size, paint);
            canvas.rotate(360f / TEETH, bounds.centerX(), bounds.centerY());
        }
        canvas.restore();
    }

    public static class Builder {
        private final Context context;
        private int width;
        private int height;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public GearLoadingRenderer build() {
            return new GearLoadingRenderer(this);
        }
    }
}
