/*
 * Covers the whole view with a translucent dim fill and punches a clear rectangular hole in it at
 * the area set by setRect, so only that area of whatever lies beneath shows through.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;

public class BackgroundView extends View {
    public RectF highlightRect;
    public Paint fillPaint;
    public Paint strokePaint;
    public PorterDuffXfermode mMode;

    public BackgroundView(Context context) {
        super(context);
        initPaints(context);
    }

    public BackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public BackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        highlightRect = new RectF();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(context.getResources().getColor(R.color.black_80));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(5);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(context.getResources().getColor(R.color.red));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        mMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill and the clear are drawn into an offscreen layer so that CLEAR erases only the
        // dim fill, not pixels already drawn under this view; restoreToCount then composites the
        // layer back.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        // 清除高亮区域，露出下层内容
        fillPaint.setXfermode(mMode);
        canvas.drawRect(highlightRect, fillPaint);
        // The xfermode is removed again, or the next frame's full-view fill would clear instead of
        // dimming.
        fillPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    public void setRect(int left, int top, int width, int height) {
        // The arguments are a width and height, not right and bottom: (10, 20, 100, 50) gives the
        // rectangle 10,20 to 110,70. Until this is called the rectangle is empty and no hole is
        // cut.
        highlightRect.set(left, top, left + width, top + height);
        invalidate();
    }
}
