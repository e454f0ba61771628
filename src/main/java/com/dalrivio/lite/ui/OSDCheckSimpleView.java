/*
 * Image view fixed to center-crop that overlays two markers on its picture: a check icon in the
 * bottom-right corner when checked, and a filled theme-coloured dot near the top-right when osd is
 * set. Both flags are plain fields read in onDraw.
 */
package com.dalrivio.lite.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dalrivio.publik.R;

public class OSDCheckSimpleView extends AppCompatImageView {

    public static final ScaleType CENTER_CROP_TYPE = ScaleType.CENTER_CROP;
    public int dotOffset;
    public int dotRadius;
    public boolean checked;
    public boolean osd;
    public boolean enabled = false;

    public boolean isOsd() {
        return osd;
    }

    @Override
    public ScaleType getScaleType() {
        return CENTER_CROP_TYPE;
    }

    public boolean isChecked() {
        return checked;
    }

    public Bitmap checkedIcon;

    /**
     * The image is drawn first so both markers sit on top; the dot centre is dotOffset in from the
     * right and top edges.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            if (checkedIcon != null)
                canvas.drawBitmap(checkedIcon, getWidth() - checkedIcon.getWidth(), getHeight() - checkedIcon.getHeight(), checkPaint);
        }
        if (isOsd()) {
            canvas.drawCircle(getWidth() - dotOffset, dotOffset, dotRadius, osdPaint);
        }
    }

    /**
     * Sets up only the base view: checkedIcon stays null and the dot sizes stay zero, so onDraw
     * shows no check icon.
     */
    public OSDCheckSimpleView(Context context) {
        super(context);
    }


    public OSDCheckSimpleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSDCheckSimpleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Goes to the base setter because this class's override only validates and never forwards.
        super.setScaleType(CENTER_CROP_TYPE);
        checkPaint.setAntiAlias(true);
        checkPaint.setStrokeWidth(6);
        checkPaint.setColor(ContextCompat.getColor(getContext(), R.color.theme_color));
        checkPaint.setStyle(Paint.Style.STROKE);
        if (dirty) {
            dirty = false;
        }
        dotOffset = getResources().getDimensionPixelSize(com.dalrivio.common.R.dimen.dp_7);
        dotRadius = getResources().getDimensionPixelSize(com.dalrivio.common.R.dimen.dp_3);
        checkedIcon = BitmapFactory.decodeResource(getResources(), com.dalrivio.lite.R.drawable.veliteuisdk_icon_32_selected_dark);
        osdPaint.setAntiAlias(true);
        osdPaint.setColor(ContextCompat.getColor(getContext(), R.color.theme_color));
    }

    /**
     * Stores the flag only; the overlay changes on the next redraw.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setOsd(boolean osd) {
        this.osd = osd;
    }

    /**
     * Field initializers run right after the super constructor returns, so these paints exist
     * before the constructor body configures them.
     */
    public Paint checkPaint = new Paint();
    public Paint osdPaint = new Paint();
    public boolean dirty;

    /**
     * Any type other than center-crop throws IllegalArgumentException; center-crop is accepted but
     * ignored, since getScaleType already reports it.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != CENTER_CROP_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

}
