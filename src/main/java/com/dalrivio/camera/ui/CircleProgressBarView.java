/*
 * Draws a circular progress indicator. A white 2 px outline circle is drawn first, then a filled
 * pie wedge in the theme colour that starts at 12 o'clock and sweeps clockwise in proportion to
 * progress over max. setProgress stores a new value and requests a redraw, ignoring values below
 * 1.
 */
package com.dalrivio.camera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalrivio.music.R;

public class CircleProgressBarView extends View {
    /**
     * Progress最大值
     */
    public int max = 100;
    /**
     * Progress当前进度
     */
    public int progress = 1;
    public Paint fillPaint = null;
    public Paint bgPaint = null;
    public Paint strokePaint = null;

    /**
     * 自定义ProgressBar 构造方法
     */
    @SuppressLint("ResourceAsColor")
    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint();
        bgPaint = new Paint();
        strokePaint = new Paint();
        fillPaint.setAntiAlias(true);

        fillPaint.setColor(ContextCompat.getColor(context,R.color.vemusic_theme_color));
        fillPaint.setStyle(Paint.Style.FILL);

        bgPaint.setAntiAlias(true);
        // Alpha is 0, so this paint is fully transparent.
        bgPaint.setColor(0x00000000);
        bgPaint.setStyle(Paint.Style.FILL);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(-1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);

    }

    /* 绘制 */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        // The radius is half the width less 2 px, which keeps the 2 px stroke inside the left and
        // right edges.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 2, strokePaint);

        int width = getWidth();
        int height = getHeight();
        // Multiplying before dividing keeps integer precision; progress 25 with max 100 gives
        // 25*360/100 = 90 degrees, a quarter circle.
        int sweepAngle = progress * 360 / max;
        // Insets the wedge 5 px from each edge so it sits inside the outline.
        RectF oval2 = new RectF(5, 5, width - 5, height - 5);
        canvas.drawArc(oval2, 270, 360, true, bgPaint);
        // An angle of 270 is the top in Android's clockwise-from-3-o'clock convention; useCenter
        // true closes the arc into a pie wedge.
        canvas.drawArc(oval2, 270, sweepAngle, true, fillPaint);

    }

    /* 设置进度条 */
    public void setProgress(int progress) {
        // Values below 1 are ignored, so this method cannot return progress to 0. There is no
        // upper clamp, so a value above max gives a sweep past 360.
        if (progress >= 1) {
            this.progress = progress;
            invalidate();
        }
    }
}
