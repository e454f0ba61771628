/*
 * Draws a colour swatch: a filled circle 25 dp across, centred in the view. When the view is
 * selected, it also draws a rounded-rect outline whose gradient shader is rebuilt from the view
 * size on every layout. setColor updates the fill paint and setShowSelect toggles the outline, and
 * each one redraws the view.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class StrawColorView extends View {
    @ColorInt
    public int color;

    public final Paint fillPaint = new Paint();
    public final Paint borderPaint = new Paint();

    public final int circleSize = CoreUtils.dpToPixel(25.0f);
    public final int padding = CoreUtils.dpToPixel(6.0f);
    public final int cornerRadius = CoreUtils.dpToPixel(16.0f);

    public boolean showSelect = false;

    public final RectF bounds = new RectF();

    public PaintFlagsDrawFilter mDrawFilter;

    public StrawColorView(Context context) {
        this(context, null);
    }

    public StrawColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrawColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // White until setColor is called. initPaints copies this value into the fill paint, so it
        // must be set before that call.
        this.color = Color.parseColor("#ffffff");
        initPaints(context);
    }

    public final void initPaints(Context context) {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        // Applied in onDraw to turn on anti-aliasing and bitmap filtering for the whole canvas.
        mDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.color_drag));
    }

    public int getColor() {
        return color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        // Uses the bounds set in onLayout. Before the first layout the bounds are empty, and the
        // circle sits at the view's top-left corner.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), circleSize / 2.0f, fillPaint);

        if (showSelect) {
            bounds.set(bounds);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Insets by a quarter of the padding in integer pixels. With padding 18 px that is 4 px on
        // each side, which keeps the outer half of the 5 px stroke inside the view.
        bounds.set(padding / 4, padding / 4, getWidth() - padding / 4, getHeight() - padding / 4);
        borderPaint.setShader(ColorDragView.getLinearGradient(getContext(), (int) bounds.width(), (int) bounds.height()));
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        fillPaint.setColor(color);
        invalidate();
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        invalidate();
    }
}
