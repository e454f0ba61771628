/*
 * Color swatch view that paints a filled circle in the current color, centered in the view, and
 * stretches a decorative drawable over it. Layout sets the inset bounds that both drawing steps
 * use. setColor changes the fill and requests a redraw.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class AndColorView extends View {
    public final Paint paint = new Paint();
    /**
     * Circle diameter in pixels; it stays 25dp whatever size the view is laid out at.
     */
    public final int circleSize = CoreUtils.dpToPixel(25);
    public final int padding = CoreUtils.dpToPixel(6);
    public final RectF bounds = new RectF();
    public int color = Color.parseColor("#ffffff");
    public boolean checked = false;
    public Bitmap backgroundBitmap;
    public float radius = 0;
    public PaintFlagsDrawFilter drawFilter;

    public AndColorView(Context context) {
        this(context, null);
    }


    public AndColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }


    public final void initPaint(Context context) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(4);
        // With FILL_AND_STROKE, the 4px stroke adds 2px to the circle's radius beyond circleSize /
        // 2.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_and_text_color_bg);
    }


    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // Set on every draw because setColor only stores the field.
        paint.setColor(color);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), circleSize / 2.f, paint);
        // The overlay is drawn after the circle so it sits on top; it is scaled to fill bounds.
        canvas.drawBitmap(backgroundBitmap, null, bounds, paint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int size = padding;
        // Insets each side by a quarter of the padding, using integer division; e.g. 12px padding
        // gives a 3px inset.
        bounds.set(size / 4, size / 4, getWidth() - padding / 4, getHeight() - padding / 4);
        radius = (bounds.width() / 2.0f) / 3.0f * 2;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

}
