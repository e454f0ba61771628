package com.pelvovik.model.toning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.ui.ColorPicker;

/**
 * The tone colours of highlights and shadows (split toning) as a row of dots; the picked one is
 * ringed. Index i is the mode the toning stores for the colour.
 */
public class ToneSeparationView extends View {
    private static final int[] COLORS = {Color.RED, Color.parseColor("#F5BB40"), Color.YELLOW,
            Color.GREEN, Color.BLUE, Color.parseColor("#884898")};

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPicker.IColorListener listener;
    private int index = 0;

    public ToneSeparationView(Context context) {
        this(context, null);
    }

    public ToneSeparationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setColorChangedListener(ColorPicker.IColorListener listener) {
        this.listener = listener;
    }

    /**
     * Picks the colour at index without telling the listener; an index out of range picks none.
     */
    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    /**
     * The picked colour; red when none is picked.
     */
    public int getColor() {
        return index >= 0 && index < COLORS.length ? COLORS[index] : COLORS[0];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() * 1f / COLORS.length;
        float radius = Math.min(cell, getHeight()) * 0.3f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            float cx = cell * (i + 0.5f);
            fillPaint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            if (i == index) {
                canvas.drawCircle(cx, cy, radius + ringPaint.getStrokeWidth() * 2, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int i = (int) (event.getX() / (getWidth() * 1f / COLORS.length));
            if (i >= 0 && i < COLORS.length && i != index) {
                setIndex(i);
                if (listener != null) {
                    listener.getColor(COLORS[i], i);
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
