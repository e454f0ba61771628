/*
 * Builds a GradientDrawable background from the RoundButton style attributes: fill and border
 * colours that follow view state, plus corners set one of three ways (four separate radii, one
 * fixed radius, or a radius taken from the bounds). fromAttributeSet reads the attributes and
 * configures a new drawable through the setters. After that, onBoundsChange recomputes the corner
 * radius on every resize for as long as radiusAdjustBounds is true.
 */
package com.altavan.commlib.widget.roundwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.altavan.commlib.R;

/**
 * A rounded background with state colours and an optional border. With isRadiusAdjustBounds the
 * corner radius is half the height, so the shape is a pill at any size.
 */
public class RoundButtonDrawable extends GradientDrawable {

    /**
     * When true, onBoundsChange overwrites whatever corner radius was set. The default of true
     * only matters for drawables made without fromAttributeSet, because that method always sets
     * this flag explicitly.
     */
    private boolean radiusAdjustBounds = true;
    private int strokeWidth;
    private ColorStateList strokeColors;

    public void setBackgroundColors(ColorStateList colors) {
        setColor(colors);
    }

    public void setStrokeData(int width, ColorStateList colors) {
        strokeWidth = width;
        strokeColors = colors;
        setStroke(width, colors);
    }

    public void setIsRadiusAdjustBounds(boolean isRadiusAdjustBounds) {
        radiusAdjustBounds = isRadiusAdjustBounds;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (radiusAdjustBounds) {
            // Uses half the shorter side, so the ends are fully round in either orientation. For
            // example, 300x100 bounds give a radius of 50, and 100x300 bounds also give 50.
            setCornerRadius(Math.min(bounds.width(), bounds.height()) / 2f);
        }
    }

    /** Reads the RoundButton attributes of a view. */
    public static RoundButtonDrawable fromAttributeSet(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundButton, defStyleAttr, 0);
        ColorStateList background = ta.getColorStateList(R.styleable.RoundButton_backgroundColor);
        ColorStateList border = ta.getColorStateList(R.styleable.RoundButton_borderColor);
        int borderWidth = ta.getDimensionPixelSize(R.styleable.RoundButton_borderWidth, 0);
        boolean adjustBounds = ta.getBoolean(R.styleable.RoundButton_isRadiusAdjustBounds, false);
        int radius = ta.getDimensionPixelSize(R.styleable.RoundButton_radius, 0);
        int topLeft = ta.getDimensionPixelSize(R.styleable.RoundButton_radiusTopLeft, 0);
        int topRight = ta.getDimensionPixelSize(R.styleable.RoundButton_radiusTopRight, 0);
        int bottomLeft = ta.getDimensionPixelSize(R.styleable.RoundButton_radiusBottomLeft, 0);
        int bottomRight = ta.getDimensionPixelSize(R.styleable.RoundButton_radiusBottomRight, 0);
        // All values are copied into locals before the recycle call, because the TypedArray must
        // not be read after it is recycled.
        ta.recycle();

        RoundButtonDrawable drawable = new RoundButtonDrawable();
        drawable.setBackgroundColors(background);
        drawable.setStrokeData(borderWidth, border);
        // If any per-corner radius is set, it takes priority over the plain radius and turns
        // bounds adjustment off. Otherwise the next onBoundsChange would replace the four radii
        // with a single one.
        if (topLeft > 0 || topRight > 0 || bottomLeft > 0 || bottomRight > 0) {
            // GradientDrawable takes x/y pairs clockwise from the top-left corner, so each
            // corner's value appears twice and bottom-right comes before bottom-left.
            drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                    bottomRight, bottomRight, bottomLeft, bottomLeft});
            adjustBounds = false;
        } else {
            drawable.setCornerRadius(radius);
        }
        drawable.setIsRadiusAdjustBounds(adjustBounds);
        return drawable;
    }
}
