/*
 * Image view that draws, inside a border-inset area, the bitmap if one is set and not recycled,
 * else the extSrc drawable, else a rounded fill of backColor unless it is white. When selected, a
 * theme-colored stroke is drawn around the content area. onLayout computes both rects, so nothing
 * is placed correctly before the first layout. Selection lives in its own field, which setSelected
 * and isSelected read and write instead of the View's state.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dalrivio.camera.R;

public class ExtListItemStyle extends AppCompatImageView {
    public Rect contentRect = new Rect();
    public Rect innerRect = new Rect();
    public Drawable srcDrawable;
    public Bitmap bitmap;
    public Paint borderPaint = new Paint(), fillPaint;
    public boolean selected = false;
    /**
     * Pixel defaults for when the attributes are absent; a white backColor means that no fill is
     * drawn.
     */
    public int borderWidth = 2, borderRadius = 6, backColor = Color.WHITE;

    public ExtListItemStyle(Context context) {
        this(context, null, 0);
    }

    public ExtListItemStyle(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ExtListItemStyle(Context context, AttributeSet attributeSet,
                            int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray arr = context.obtainStyledAttributes(attributeSet,
                R.styleable.vecamera_ExtImage);
        // Without the typed array, only borderWidth is read, from a dimension resource.
        if (arr != null) {
            srcDrawable = arr
                    .getDrawable(R.styleable.vecamera_ExtImage_extSrc);
            borderWidth = arr
                    .getDimensionPixelSize(
                            R.styleable.vecamera_ExtImage_extBorderLineWidth, 2);
            borderRadius = arr
                    .getDimensionPixelSize(
                            R.styleable.vecamera_ExtImage_extBorderRoundRadius,
                            6);
            arr.recycle();
        } else {
            borderWidth = getResources().getDimensionPixelSize(
                    R.dimen.borderline_width2);
        }
        borderPaint.setColor(ContextCompat.getColor(context, com.dalrivio.music.R.color.vemusic_theme_color));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on contentRect's edge, and contentRect is inset by borderWidth, so
        // the stroke stays inside the view.
        borderPaint.setStrokeWidth(borderWidth);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The ImageView's own content is drawn first; the layers below go on top of it.
        super.onDraw(canvas);
        // Turns on anti-aliasing and bitmap filtering for the scaled bitmap and the rounded
        // shapes.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (bitmap != null && !bitmap.isRecycled()) {
            // A null source rect scales the whole bitmap into innerRect.
            canvas.drawBitmap(bitmap, null, innerRect, null);
        } else if (srcDrawable != null) {
            srcDrawable.setBounds(innerRect);
            srcDrawable.draw(canvas);
        } else if (backColor != Color.WHITE) {
            fillPaint.setColor(backColor);
            canvas.drawRoundRect(new RectF(contentRect), borderRadius,
                    borderRadius, fillPaint);
        }
        if (selected) {
            canvas.drawRoundRect(new RectF(contentRect), borderRadius,
                    borderRadius, borderPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Content is inset once by borderWidth and inner twice, e.g. a 100x100 view with border 2
        // gives content 2..98 and inner 4..96.
        contentRect.set(borderWidth, borderWidth, getWidth() - borderWidth,
                getHeight() - borderWidth);
        innerRect.set(contentRect.left + borderWidth, contentRect.top
                        + borderWidth, contentRect.right - borderWidth,
                contentRect.bottom - borderWidth);
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        invalidate();
    }

    /**
     * Replaces the reference and redraws; the previous bitmap is left untouched.
     */
    public void setbitmap(Bitmap b) {
        bitmap = b;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }


}
