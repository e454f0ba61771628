package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width/height ratio: it takes the largest size of that ratio that fits
 * the space it is given. A ratio of 0 or less lays out as a plain FrameLayout.
 */
public class PreviewFrameLayout extends FrameLayout {

    private double aspectRatio;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double ratio) {
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int hPad = getPaddingLeft() + getPaddingRight();
            int vPad = getPaddingTop() + getPaddingBottom();
            int w = width - hPad;
            int h = height - vPad;
            if (w > 0 && h > 0) {
                if (w > h * aspectRatio) {
                    w = (int) Math.round(h * aspectRatio);
                } else {
                    h = (int) Math.round(w / aspectRatio);
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w + hPad, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h + vPad, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
