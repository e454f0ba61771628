/*
 * Draws a fixed trimming frame. The outer fifth on each side is shaded, a white rounded border
 * spans the middle three fifths, and a 3 px white indicator sits in that middle span at progress /
 * maxProgress. init must be given the length before the view draws, because onDraw divides by
 * maxProgress and setProgress only stores the value and invalidates. init also turns the middle
 * span's width into the time covered by one icon width, which it returns to the caller.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.utils.EditValueUtils;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * Fixed page
 */

public class FixedInterceptionView extends View {
    private Context context;

    private Paint sidePaint;//Sides color
    private Paint indicatorPaint;//Index color
    private Paint borderPaint;//The color of the box. Both Sides have a white box

    /**
     * Pixel x of the frame's left edge. It starts at half the screen width, and init and onDraw
     * reset it to one fifth of the width.
     */
    private float leftValue;//Left value
    private final  RectF leftRect = new RectF();;
    private final  RectF rightRect = new RectF();

    private final  RectF borderRect = new RectF();
    private final  RectF indicatorRect = new RectF();

    private int progress;
    private int maxProgress;

    public FixedInterceptionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public FixedInterceptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;
        sidePaint = new Paint();
        sidePaint.setAntiAlias(true);
        sidePaint.setStyle(Paint.Style.FILL);
        sidePaint.setColor(ContextCompat.getColor(context, R.color.fragment_titlebar_bg));

        indicatorPaint = new Paint();
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.white));
        indicatorPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(context, R.color.white));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);

        leftValue = CoreUtils.getMetrics().widthPixels / 2.0f;
    }

    public float getLeftValue() {
        return leftValue;
    }

    /**
     * Initialize the maximum length value and return the ratio of width to time at the same time
     */
    public float init(int maxProgress) {
        this.maxProgress = maxProgress;
        int width = getWidth();
        if (width <= 0) //Not measured yet, fall back to the screen width
            width = CoreUtils.getMetrics().widthPixels;
        leftValue = 1.0f * width / 5;
        // The middle span covers maxProgress across three fifths of the width. For example, width
        // 1000 and maxProgress 60000 give 60000 / 600 = 100 per pixel.
        float fpx = this.maxProgress / (width - leftValue * 2);//Milliseconds per pixel
        float pad = EditValueUtils.iconWidth;
        // Scales the per-pixel value by the icon width and divides by 1000. With 100 ms per pixel
        // and an icon width of 50, the result is 5.0 seconds per icon width.
        return fpx * pad / 1000f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth() * 1.0f / 5;

        float leftSide = width;

        float rightSide = 4 * width;

        //Both sides of the shadow
        leftValue = width;
        leftRect.set(0, 0, leftSide, getHeight());
        rightRect.set(rightSide, 0, getWidth(), getHeight());
        canvas.drawRect(leftRect, sidePaint);
        canvas.drawRect(rightRect, sidePaint);

        //Border box
        borderRect.set(leftSide, 4, rightSide, getHeight() - 4);
        canvas.drawRoundRect(borderRect, 4, 4, borderPaint);

        // Clamps progress into 0..maxProgress so the indicator stays inside the border box. For
        // example, 70000 with maxProgress 60000 is drawn at the right edge.
        progress = Math.max(Math.min(progress, maxProgress), 0);
        float indicatorX = leftSide + (progress * 1.0f / maxProgress) * (rightSide - leftSide);
        indicatorRect.set(indicatorX, 0, indicatorX + 3, getHeight());
        canvas.drawRect(indicatorRect, indicatorPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setShadowColor(int color) {
        sidePaint.setColor(color);
    }
}
