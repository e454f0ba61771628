/*
 * Checkable swatch that draws one color as a circle or a rounded rectangle, chosen by mode in
 * onDraw. Both modes share one Paint. When none is set they draw the none drawable over a dark
 * fill instead of the color. A checked swatch gets an outline in circle mode, or a background in
 * rectangle mode, in checkedColor, and pure black gets a thin border in borderColor instead.
 * setColor, setMode and setNone only store values, while setChecked also redraws.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

public class ColorView extends View implements Checkable {

    /**
     * Corner radius, in pixels, of every rounded rect in rectangle mode.
     */
    public final int defaultRadius = 10;
    public int color = Color.RED;
    public final RectF bounds = new RectF();
    public final Rect clipRect = new Rect();
    public MODE mode = MODE.Circle;
    public boolean checked = false;
    /**
     * setNone(true) also forces color to white, so the black-border branch is skipped while none
     * is set.
     */
    public boolean none = false;

    public final Paint paint;
    public final Drawable rectNoneDrawable;
    public final Drawable circleNoneDrawable;

    public final int borderColor;
    public final int checkedColor;
    public final int noneColor;

    public enum MODE {
        Circle, Rectangle
    }

    public ColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        // Both fields load the same resource as separate drawables, each with its own bounds.
        rectNoneDrawable = ContextCompat.getDrawable(context, R.drawable.none);
        circleNoneDrawable = ContextCompat.getDrawable(context, R.drawable.none);
        borderColor = Color.parseColor("#272727");
        checkedColor = Color.parseColor("#ffdc4d");
        noneColor = Color.parseColor("#1E1E1E");
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    /**
     * setNone(false) does not restore the color that was set before.
     */
    public void setNone(boolean isNone) {
        none = isNone;
        if (none) {
            color = Color.WHITE;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == MODE.Rectangle) {
            drawRectMode(canvas);
        } else
            drawCircleMode(canvas);
    }

    /**
     * 绘制圆形
     */
    public final void drawCircleMode(Canvas canvas) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;

        // The 11 px margin leaves room for the checked ring. For a 100x80 view the radius is 29
        // and the ring sits at 34, with its 5 px stroke reaching 36.5, inside the half-height of
        // 40.
        int radius = Math.min(x, y) - 11;
        // Reset because drawRectMode and earlier branches leave the shared paint with other styles
        // and widths.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);

        if (none) {
            paint.setColor(noneColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, radius + 5, paint);
            clipRect.set(5, 5, getWidth() - 5, getHeight() - 5);
            circleNoneDrawable.setBounds(clipRect);
            circleNoneDrawable.draw(canvas);
        } else
            canvas.drawCircle(x, y, radius, paint);


        // A checked ring takes the place of the black border; the two are never drawn together.
        if (checked) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(checkedColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            canvas.drawCircle(x, y, radius + 5, paint);
        } else if (color == Color.BLACK) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.5f);
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    /**
     * 绘制圆角矩形
     */
    public final void drawRectMode(Canvas canvas) {
        // Layers are drawn back to front. When checked, a full-view rect in checkedColor is drawn,
        // or in red if the swatch color equals checkedColor. Otherwise pure black gets a slightly
        // inset rect in borderColor. The color rect inset by 5 px then covers the middle and
        // leaves a frame of the layer below.
        if (checked) {
            bounds.set(0, 0, getWidth(), getHeight());
            if (checkedColor == color) {
                paint.setColor(Color.RED);
            } else
                paint.setColor(checkedColor);
            canvas.drawRoundRect(bounds, defaultRadius, defaultRadius, paint);
        } else if (color == Color.BLACK) {
            // An inset of 10/3 px against the fill's 5 px leaves a band of about 1.67 px of
            // borderColor around a black swatch.
            bounds.set(10 / 3f, 10 / 3f, getWidth() - 10 / 3f, getHeight() - 10 / 3f);
            paint.setColor(borderColor);
            canvas.drawRoundRect(bounds, defaultRadius, defaultRadius, paint);
        }
        bounds.set(5, 5, getWidth() - 5, getHeight() - 5);
        if (none) {
            paint.setColor(noneColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(bounds, defaultRadius, defaultRadius, paint);
            clipRect.set(5, 5, getWidth() - 5, getHeight() - 5);
            rectNoneDrawable.setBounds(clipRect);
            rectNoneDrawable.draw(canvas);

        } else {
            paint.setColor(color);
            canvas.drawRoundRect(bounds, defaultRadius, defaultRadius, paint);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {

    }

    /**
     * Unlike the other setters, this one redraws straight away.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }
}
