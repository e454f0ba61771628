package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvovik.utils.EditValueUtils;

import java.util.Locale;

/**
 * The time ruler above a track: a mark with its time every few seconds. Like KadianView, time t
 * (s) lies at x = half + t / zoom * iconWidth, so the ruler lines up with the track below it.
 */
public class TimelineView extends View {
    private static final float MIN_LABEL_GAP_ICONS = 2f;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float zoom = 1f;
    private float half = 0f;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(density);
        textPaint.setColor(Color.LTGRAY);
        textPaint.setTextSize(9 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Seconds per icon width, as in KadianView. */
    public void setZoom(float zoom) {
        this.zoom = Math.max(zoom, 0.01f);
        invalidate();
    }

    /** Where time 0 lies, in pixels from the left (half the visible width). */
    public void setHalf(float half) {
        this.half = half;
        invalidate();
    }

    private float toPixel(float seconds) {
        return seconds / zoom * EditValueUtils.iconWidth + half;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float secondsPerPixel = zoom / EditValueUtils.iconWidth;
        // the label step: 1, 2, 5, 10, 20, 30, 60 ... seconds, the first that keeps labels apart
        float minStep = MIN_LABEL_GAP_ICONS * EditValueUtils.iconWidth * secondsPerPixel;
        float step = 1;
        float[] steps = {0.5f, 1, 2, 5, 10, 20, 30, 60, 120, 300, 600};
        for (float s : steps) {
            step = s;
            if (s >= minStep) break;
        }
        float bottom = getHeight();
        float end = (getWidth() - 2 * half) * secondsPerPixel;
        for (int i = 0; i * step <= end; i++) {
            float t = i * step;
            float x = toPixel(t);
            canvas.drawLine(x, bottom * 0.6f, x, bottom, tickPaint);
            canvas.drawText(format(t), x, bottom * 0.5f, textPaint);
            float mid = toPixel(t + step / 2);
            canvas.drawLine(mid, bottom * 0.8f, mid, bottom, tickPaint);
        }
    }

    private static String format(float seconds) {
        int s = (int) seconds;
        if (seconds != s) {
            return String.format(Locale.US, "%.1fs", seconds);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
