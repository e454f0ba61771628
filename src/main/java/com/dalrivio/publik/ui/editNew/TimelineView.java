/*
 * Draws a time ruler: tick i sits at i*1000 / Utils.V(zoomScale) * baseUnit + halfWidth px, and
 * its label comes from DateTimeUtils.g(Utils.V(i)). A label is drawn only if it lies more than two
 * label widths past the previous drawn one, with a dot midway between drawn labels, or three dots
 * per interval when zoom is at or below 0.3. Zoom comes from EditValueUtils.p unless setZoom
 * pinned a value.
 */
package com.dalrivio.publik.ui.editNew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.EditValueUtils;
import com.dalrivio.publik.utils.Utils;

/**
 * 时间轴刻度视图
 */
public class TimelineView extends View {
    /**
     * Pixel multiplier from EditValueUtils.b used in every tick position.
     */
    public int baseUnit;
    public Paint labelPaint;
    /**
     * x of tick 0 and the margin kept at the right end; starts as half the screen width, and
     * setWidth replaces it directly.
     */
    public float halfWidth;
    public float zoomScale = 1.0f;

    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public final String formatTime(long msec) {
        return DateTimeUtils.g(msec);
    }

    public Rect labelBounds = new Rect();

    public final void initPaint(Context context) {
        baseUnit = EditValueUtils.b;
        zoomScale = EditValueUtils.p;
        halfWidth = context.getResources().getDisplayMetrics().widthPixels / 2f;

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(CoreUtils.dip2px(context, 8));
        labelPaint.setColor(ContextCompat.getColor(context, R.color.vepub_transparent_white_50));
    }

    /**
     * Negative means follow EditValueUtils.p on each draw; setZoom pins a value.
     */
    public float pendingZoom = -1f;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pendingZoom < 0)
            zoomScale = EditValueUtils.p;
        else
            zoomScale = pendingZoom;
        float offsetX = halfWidth;

        // The width of tick 0's label serves as the spacing reference for every label.
        String text = formatTime(Utils.V(0));
        labelPaint.getTextBounds(text, 0, text.length(), labelBounds);
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // Dot y: the vertical centre of a text line whose baseline is at y 30.
        float textBaseline = 30 - ((fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom);
        float lastOffsetX = 0f;

        int i = 0;
        // A do-while, so tick 0 is handled even on a narrow view; it stops once the next x passes
        // getWidth() - halfWidth.
        do {
            String label = formatTime(Utils.V(i));
            // With labels 20 px wide, a label needs more than 40 px from the last drawn one.
            if (offsetX > lastOffsetX + 2 * labelBounds.width()) {
                canvas.drawText(label, offsetX, 30, labelPaint);
                // lastOffsetX > 0 skips the dot before the first drawn label.
                if (lastOffsetX > 0 && zoomScale > 0.3)
                    canvas.drawCircle((offsetX + lastOffsetX) / 2f, textBaseline, 3f, labelPaint);
                lastOffsetX = offsetX;
            }
            // At low zoom, quarter, half and three-quarter dots fill each interval.
            if (zoomScale <= 0.3) {
                canvas.drawCircle((0.25f + i) * 1000f / Utils.V(zoomScale) * baseUnit + halfWidth, textBaseline, 3f, labelPaint);
                canvas.drawCircle((0.5f + i) * 1000f / Utils.V(zoomScale) * baseUnit + halfWidth, textBaseline, 3f, labelPaint);
                canvas.drawCircle((i + 0.75f) * 1000f / Utils.V(zoomScale) * baseUnit + halfWidth, textBaseline, 3f, labelPaint);
            }
            i++;
            offsetX = i * 1000f / Utils.V(zoomScale) * baseUnit + halfWidth;
        } while (!(offsetX > getWidth() - halfWidth));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The value is stored as given, not halved.
     */
    public void setWidth(float width) {
        halfWidth = width;
        invalidate();
    }

    public void setZoom(float zoom) {
        pendingZoom = zoom;
        invalidate();
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }
}
