package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The beauty and filter strength bar: a SeekBar that, while isDefaultValue is set, marks the
 * recommended (default) value on its track with a dot, so the user can find it again.
 */
public class ExtSeekBar2 extends SeekBar {
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markRadius;
    private boolean isDefaultValue = false;
    private int defaultValue = 0;

    public ExtSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(0xFFFFFFFF);
        markRadius = 3 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Whether the default value is marked on the track.
     */
    public void setIsDefaultValue(boolean isDefaultValue) {
        this.isDefaultValue = isDefaultValue;
        invalidate();
    }

    /**
     * The progress value that is marked, 0..max.
     */
    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDefaultValue && getMax() > 0) {
            int left = getPaddingLeft();
            int trackWidth = getWidth() - left - getPaddingRight();
            float x = left + trackWidth * Math.max(0, Math.min(defaultValue, getMax())) / (float) getMax();
            canvas.drawCircle(x, getHeight() / 2f, markRadius, markPaint);
        }
    }
}
