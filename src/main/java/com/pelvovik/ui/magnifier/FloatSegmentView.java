package com.pelvovik.ui.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A floating loupe: shows a part of a frame (a rect of its bitmap) enlarged to this view's size,
 * while the magnifier's centre is dragged. In centre mode a cross marks the middle.
 */
public class FloatSegmentView extends View {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dst = new RectF();
    private Bitmap bitmap;
    private final Rect src = new Rect();
    private boolean centerMode = false;

    public FloatSegmentView(Context context) {
        this(context, null);
    }

    public FloatSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    /** Marks the middle of the loupe with a cross. */
    public void enableCenterMode() {
        centerMode = true;
        invalidate();
    }

    /**
     * Shows rect of bitmap. The bitmap stays the caller's.
     */
    public void setBitmap(Bitmap bitmap, Rect rect) {
        this.bitmap = bitmap;
        src.set(rect);
        invalidate();
    }

    public void recycle() {
        bitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dst.set(0, 0, getWidth(), getHeight());
        if (bitmap != null && !bitmap.isRecycled() && !src.isEmpty()) {
            canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
        }
        canvas.drawRect(dst, borderPaint);
        if (centerMode) {
            float cx = dst.centerX(), cy = dst.centerY(), s = Math.min(getWidth(), getHeight()) / 10f;
            canvas.drawLine(cx - s, cy, cx + s, cy, borderPaint);
            canvas.drawLine(cx, cy - s, cx, cy + s, borderPaint);
        }
    }
}
