package com.pelvovik.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose height follows its width by an aspect ratio (width / height), and which ignores a
 * click coming sooner than the set interval after the last one.
 */
public class ExtPreviewFrameLayout extends FrameLayout {
    private double aspectRatio = 0;
    private long repeatClickIntervalTime = 0;
    private long lastClickTime = 0;

    public ExtPreviewFrameLayout(Context context) {
        super(context);
    }

    public ExtPreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double ratio) {
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    /** Minimum time between two accepted clicks, in ms. */
    public void setRepeatClickIntervalTime(long intervalMs) {
        this.repeatClickIntervalTime = intervalMs;
    }

    @Override
    public boolean performClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < repeatClickIntervalTime) {
            return false;
        }
        lastClickTime = now;
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) Math.round(width / aspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
