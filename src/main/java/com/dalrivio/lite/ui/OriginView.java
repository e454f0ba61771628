/*
 * Draws a filled circle whose bounding square is exactly the view: the measured size is twice the
 * radius in pixels, regardless of the parent's constraints, and the centre sits at (radius,
 * radius). Colour and radius can change at runtime.
 */
package com.dalrivio.lite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class OriginView extends View {
    public int fillColor = 0xFFFF0000;
    public float radius = 6f;
    public Paint paint;

    public OriginView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OriginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour is applied on each draw, so setColor only has to store it and redraw.
        paint.setColor(fillColor);
        canvas.drawCircle(radius, radius, radius, paint);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Truncated to int: radius 6 gives 12 by 12 pixels, radius 6.7 gives 13.
        int measureSize = (int) (radius * 2);
        setMeasuredDimension(measureSize, measureSize);
    }

    public void setColor(int color) {
        this.fillColor = color;
        invalidate();
    }

    /**
     * The view's size depends on radius, so a new layout pass is needed, not just a redraw.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }
}
