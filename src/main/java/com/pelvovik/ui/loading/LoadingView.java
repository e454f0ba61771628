/*
 * Draws a rounded background over the whole view, then either a renderer's frame or its own
 * turning arc. While the view is VISIBLE, each draw requests the next frame. The angle is read
 * from the uptime clock, so the view holds no animation state.
 */
package com.pelvovik.ui.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.pelvovik.ui.loading.render.circle.rotate.GearLoadingRenderer;

/**
 * A spinning arc on a rounded background, shown over an item while its file downloads.
 */
public class LoadingView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float round;
    private GearLoadingRenderer renderer;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default background colour; setColor replaces it.
        bgPaint.setColor(0x80000000);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Corner radius of the background in pixels. */
    public void setRound(float round) {
        this.round = round;
        invalidate();
    }

    public void setRound(int round) {
        setRound((float) round);
    }

    /** Background colour. */
    public void setColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    /** Draws the loading animation with this renderer instead of the arc. */
    public void setLoadingRenderer(GearLoadingRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // rect is reused: the whole view here for the background and renderer bounds, then reset
        // to the arc's square below.
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, round, round, bgPaint);
        // A renderer takes the arc's place; the return skips the arc code.
        if (renderer != null) {
            renderer.draw(canvas, rect);
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
            return;
        }
        // The arc's square is a third of the shorter side; for a 96x96 view it is 32 px, with a
        // stroke of max(2, 5.33) = 5.33 px.
        float size = Math.min(getWidth(), getHeight()) / 3f;
        arcPaint.setStrokeWidth(Math.max(2f, size / 6f));
        rect.set(getWidth() / 2f - size / 2f, getHeight() / 2f - size / 2f,
                getWidth() / 2f + size / 2f, getHeight() / 2f + size / 2f);
        // One full turn per second: at uptime 12250 ms the remainder 250 gives a start of 90
        // degrees, and the 270-degree sweep leaves a quarter gap.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
        canvas.drawArc(rect, start, 270, false, arcPaint);
        // Once the view is not VISIBLE no next frame is requested, so the loop stops.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
