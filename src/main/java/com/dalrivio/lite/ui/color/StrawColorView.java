/*
 * Draws a color swatch: a filled 25dp circle centered in the view and, while selected, a stroked
 * rounded rectangle around it. onLayout sets the rectangle that both shapes use, and setColor and
 * setShowSelect update that state and request a redraw.
 */
package com.dalrivio.lite.ui.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;

public class StrawColorView extends View {
    public final Paint fillPaint = new Paint();
    public final Paint strokePaint = new Paint();
    public final int circleDiameter = CoreUtils.dpToPixel(25.0f);
    public final int padding = CoreUtils.dpToPixel(6.0f);
    public final int cornerRadius = CoreUtils.dpToPixel(16.0f);
    public final RectF rect = new RectF();
    public PaintFlagsDrawFilter drawFilter;
    public int color = Color.parseColor("#ffffff");
    public boolean showSelect = false;

    public StrawColorView(Context context) {
        this(context, null, 0);
    }

    public StrawColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrawColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        // The draw filter adds anti-aliasing and bitmap filtering to everything drawn on the
        // canvas in onDraw and clears no flags.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5f);
        // The selection outline is 5 pixels wide, and its color comes from a color resource.
        strokePaint.setColor(ContextCompat.getColor(context, R.color.velite_ffd500));
    }

    public int getColor() {
        return color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // rect stays empty until the first layout, so the circle is centered on the rectangle
        // computed in onLayout.
        canvas.drawCircle(rect.centerX(), rect.centerY(), circleDiameter / 2f, fillPaint);
        if (showSelect) {
            rect.set(rect);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The inset is a quarter of padding, using integer division: a padding of 12 pixels gives
        // 3, which leaves room for the 2.5 pixels of the 5-pixel stroke that fall outside the
        // rectangle.
        rect.set(padding / 4, padding / 4, getWidth() - padding / 4, getHeight() - padding / 4);
    }

    public void setColor(int color) {
        this.color = color;
        // fillPaint is updated as well, because onDraw reads the paint and not the color field.
        fillPaint.setColor(color);
        invalidate();
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        invalidate();
    }
}
