/*
 * Shows its image as a rounded-corner bitmap and overlays two optional indicators: a stroked
 * rounded border while checked, and a filled pie sweep while progress is below 100. The
 * constructor reads colors, radius and border width from styled attributes and sets up both paints
 * once. onDraw paints the image, then the border, then the pie, so each later layer covers the
 * earlier ones, and the setters call invalidate to start that pass.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;
import com.pelvovik.utils.GraphicsHelper;

public class ExtRoundRectSimpleDraweeView extends AppCompatImageView implements Checkable {

    public int borderWidth = 4;
    public int checkColor = 0;
    public int progressColor = 0;
    /**
     * Percent from 0 to 100; at 100 onDraw skips the pie, so the default shows no progress.
     */
    public int progress = 100;
    public boolean checked = false;
    public int radius = 20;
    public Paint progressPaint = new Paint();
    public Paint checkPaint = new Paint();

    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.vecamera_ExtRoundRect);
        checked = array.getBoolean(R.styleable.vecamera_ExtRoundRect_roundRectChecked, false);
        progressColor = array.getColor(R.styleable.vecamera_ExtRoundRect_roundRectProgressColor,
                ContextCompat.getColor(context, com.dalrivio.music.R.color.vemusic_theme_color));
        checkColor = array.getColor(R.styleable.vecamera_ExtRoundRect_roundRectCheckColor,
                ContextCompat.getColor(context, com.dalrivio.music.R.color.vemusic_theme_color));
        radius = (int) array.getDimension(R.styleable.vecamera_ExtRoundRect_roundRectRadius, CoreUtils.dip2px(context, 5));
        // The fallback is 4 raw pixels, not dp like the radius fallback; the same value becomes
        // the stroke width of checkPaint below.
        borderWidth = (int) array.getDimension(R.styleable.vecamera_ExtRoundRect_roundRectBorderWidth, 4);
        array.recycle();

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);

        checkPaint.setAntiAlias(true);
        checkPaint.setColor(checkColor);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(borderWidth);
    }

    public final void drawProgressArc(Canvas canvas) {
        // Builds a square oval larger than the view so the pie reaches into the corners. For a
        // 100x100 view with radius 20 and border 4: width is 92, the distance from (10,10) to
        // (50,50) is about 56.6, which truncates to 56, and 56 minus 50 gives wExt 6, so the rect
        // is (-6,-6,98,98) and after the offset (-2,-2,102,102). Only the width is used, so the
        // oval stays square whatever the height.
        int width = getWidth() - 2 * borderWidth;
        int wExt = (int) distance(radius / 2, radius / 2, getWidth() / 2,
                getHeight() / 2) - getWidth() / 2;
        Rect rect = new Rect(-wExt, -wExt, width + wExt, width + wExt);
        rect.offset(borderWidth, borderWidth);
        RectF rectF = new RectF(rect);
        // Starts at 270 degrees, the top, and sweeps clockwise using integer math, so progress 25
        // gives 90 degrees; useCenter true closes the shape into a wedge.
        canvas.drawArc(rectF, 270, progress * 360 / 100, true, progressPaint);
    }

    public final double distance(float x0, float y0, float x1, float y1) {
        return Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        try {
            // The bitmap is rebuilt from the drawable on every draw and recycled right after use;
            // an exception here is swallowed, so the border and pie below are still drawn.
            Bitmap bitmap = GraphicsHelper.drawableToBitmap(drawable);

            if (bitmap != null) {
                GraphicsHelper.drawRoundBitmapWithBorder(canvas, getWidth(), getHeight(), bitmap, radius, borderWidth / 2, 0, 0, true, 0);
                bitmap.recycle();
            }
        } catch (Exception ignored) {
        }

        if (isChecked()) {
            // Inset by the full border width, so the centered stroke stays inside the view bounds.
            RectF rectF = new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
            canvas.drawRoundRect(rectF, radius, radius, checkPaint);
        }
        if (progress < 100) {
            drawProgressArc(canvas);
        }
    }

    public void setCheckColor(int colorRes) {
        checkColor = colorRes;
        checkPaint.setColor(colorRes);
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public void toggle() {

    }

    public void setProgress(int progress) {
        // Only the upper bound is clamped. Any positive value also sets the checked flag directly,
        // and the invalidate below redraws for both changes; zero or less leaves checked as it
        // was.
        this.progress = Math.min(100, progress);
        if (progress > 0) {
            if (!checked) {
                checked = true;
            }
        }
        invalidate();
    }

    public void setProgressColor(int colorRes) {
        progressColor = colorRes;
        progressPaint.setColor(colorRes);
        invalidate();
    }
}
