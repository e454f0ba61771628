package com.pelvovik.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that ignores a click coming sooner than the set interval after the last one.
 */
public class ExtImageView extends AppCompatImageView {
    private long repeatClickIntervalTime = 0;
    private long lastClickTime = 0;

    public ExtImageView(Context context) {
        super(context);
    }

    public ExtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
