/*
 * Paints a filled quarter circle whose center is the view's top-right corner, and rounds that
 * corner off with a small arc. setBackColor changes the fill color.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.CoreUtils;

public class DownBgView extends View {
    public Paint paint = new Paint();
    public Path path;
    public int backColor; //背景颜色
    public int radius = 20;
    public int line = 3;
    public RectF outerRect = new RectF();
    public RectF innerRect = new RectF();

    public DownBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        backColor = Color.parseColor("#414141");
        paint.setAntiAlias(true);
        paint.setColor(backColor);
        path = new Path();
        // radius and line start as dp values and are turned into pixels here, so setRadius must be
        // given pixels.
        radius = CoreUtils.dip2px(context, radius);
        line = CoreUtils.dip2px(context, line);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        outerRect.set(0, -radius, radius * 2, radius);
        // Circle of radius line that rounds the center corner; the same numbers give (14,0,20,6).
        innerRect.set(radius - line * 2, 0, radius, line * 2);

        path.reset();
        path.moveTo(0, 0);
        path.lineTo(radius - line, 0); //水平线
        path.arcTo(innerRect, -90, 90, false); //弧
        path.lineTo(radius, radius); //垂直线
        // Curved side, running from the bottom point back to the start.
        path.arcTo(outerRect, 90, 90, false);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        paint.setColor(this.backColor);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
