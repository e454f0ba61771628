/*
 * Draws a list item's picture in layers. First comes an optional rounded fill of the back colour,
 * then the view's normal image content. Next the extSrc drawable is stretched over the same inset
 * rectangle, and last a rounded border in BORDER_COLOR is drawn while selected. The inset
 * rectangle is the view less borderWidth on every side and is recomputed on each draw. Border
 * width and corner radius come from the styled attributes, with 2 and 6 pixels as defaults.
 * setBackColor, setRoundRadius and setSelected each trigger a redraw.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelvovik.R;

/**
 * The picture of a list item: its content (or the extSrc drawable of its layout), over a rounded
 * fill of the back colour when it has one, and a rounded border while the item is selected.
 */
public class ExtListItemStyle extends AppCompatImageView {
    private static final int BORDER_COLOR = 0xFFFF8A00;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF contentRect = new RectF();
    private int borderWidth = 2;
    private int roundRadius = 6;
    private int backColor = Color.TRANSPARENT;
    /**
     * The overrides below neither call the superclass nor read its state; only this field decides
     * whether the border is drawn.
     */
    private boolean selected;
    private Drawable srcDrawable;

    public ExtListItemStyle(Context context) {
        this(context, null);
    }

    public ExtListItemStyle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtListItemStyle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_ExtImage);
        srcDrawable = arr.getDrawable(R.styleable.vemultitrack_ExtImage_extSrc);
        // An attribute that is not set keeps the field's default.
        borderWidth = arr.getDimensionPixelSize(R.styleable.vemultitrack_ExtImage_extBorderLineWidth, borderWidth);
        roundRadius = arr.getDimensionPixelSize(R.styleable.vemultitrack_ExtImage_extBorderRoundRadius, roundRadius);
        arr.recycle();
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is taken once, here; no method changes borderWidth later.
        borderPaint.setStrokeWidth(borderWidth);
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        invalidate();
    }

    /** Corner radius of the fill and the border, in pixels. */
    public void setRoundRadius(int radius) {
        roundRadius = radius;
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the default 2 px border, a 100 x 60 view gives the rectangle 2,2 to 98,58. The
        // fill, extSrc and border all use it, so half the border stroke falls outside it.
        contentRect.set(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
        // TRANSPARENT is the default and means no fill is drawn at all.
        if (backColor != Color.TRANSPARENT) {
            fillPaint.setColor(backColor);
            canvas.drawRoundRect(contentRect, roundRadius, roundRadius, fillPaint);
        }
        super.onDraw(canvas);
        // extSrc is drawn after the normal content, so it covers whatever image the view holds.
        if (srcDrawable != null) {
            srcDrawable.setBounds(Math.round(contentRect.left), Math.round(contentRect.top),
                    Math.round(contentRect.right), Math.round(contentRect.bottom));
            srcDrawable.draw(canvas);
        }
        if (selected) {
            // Drawn last, so the border sits over both images.
            canvas.drawRoundRect(contentRect, roundRadius, roundRadius, borderPaint);
        }
    }
}
