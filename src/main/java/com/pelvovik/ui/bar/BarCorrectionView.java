/*
 * A tick ruler the user drags to set an angle from -45 to 45 degrees. Its one piece of shared
 * state is `factor`, from 0 to 1. `onTouchEvent` sets it from the finger's x, clamps it, redraws
 * and reports it through `Callback`. `setFactor` sets it from outside without reporting. `onDraw`
 * draws `count + 1` ticks across the width, an orange line at `factor * width`, and the angle
 * label above that line.
 */
package com.pelvovik.ui.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.music.R;

/**
 * 校正数字刻度画板
 */
public class BarCorrectionView extends View {
    public int count = 30; //数字刻度总数
    /**
     * The 0 to 1 range is enforced only on touch input, not in `setFactor`.
     */
    public float factor = 0.5f;//0-1.0 上次位置
    public Paint normalPaint, markPaint,factorPaint;
    public TextPaint textPaint;
    public int margin;

    public BarCorrectionView(Context context) {
        super(context);
        initPaints();
    }

    public BarCorrectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BarCorrectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        // `margin` is the height of an ordinary tick in pixels; the factor line is twice as tall.
        margin = CoreUtils.dpToPixel(8);
        int normalColor = ContextCompat.getColor(getContext(), R.color.vemusic_rb_textcolor_n);
        int markColor = ContextCompat.getColor(getContext(), com.pelvovik.R.color.white);

        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
        normalPaint.setStrokeWidth(2);
        markPaint = new Paint();
        markPaint.setColor(markColor);
        markPaint.setStrokeWidth(2);
        factorPaint = new Paint();
        int orangeColor= ContextCompat.getColor(getContext(), com.pelvovik.R.color.main_orange);
        factorPaint.setColor(orangeColor);
        factorPaint.setStrokeWidth(5);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(com.pelvovik.R.dimen.text_size_12));
        textPaint.setColor(orangeColor);
    }

    public int getCount() {
        return count;
    }

    public float getFactor() {
        return factor;
    }

    /**
     *  0-0.5:-45到0度
     *  0.5 到1：0 到 45
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();

        // Example: `count` 30 and width 300 give `cw` 10, with ticks at 0, 10, … 300.
        float cw = 1.0f * width / count;
        // `count + 1` ticks put one at each end, the last at x = width.
        for (int i = 0; i < ((int) count) + 1; i++) {
            float x = i * cw;
            // Ticks 0, 5, 10, … are drawn 5 pixels taller in the mark paint.
            if (i % 5 == 0) {
                canvas.drawLine(x, height - margin - 5, x, height, markPaint);
            } else {
                canvas.drawLine(x, height - margin, x, height, normalPaint);
            }
        }
        //绘制
        float fx = factor * width;
        canvas.drawLine(fx, (int) (height - margin*2f), fx, height, factorPaint);

        // `factor` 0.75 gives 0.25 / 0.5 × 45 = 22.5, and the cast truncates it to 22. `factor`
        // 0.25 gives -22, and `factor` 0 gives -45.
        int ine = (int) ((factor - 0.5f) / 0.5f * 45);
        String text = ine+"º";
        float textW = textPaint.measureText(text);
        // Shifts the label left by half its width so it centers on the line.
        float tx = fx-textW/2f;

        // The baseline is fixed at 15 pixels from the top, whatever the text size.
        canvas.drawText(text,tx,15,textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A press alone does not move the line: the position updates on move, release or cancel.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_CANCEL) {
            factor = event.getX() * 1.0f / getWidth();
            factor = Math.max(factor, 0);
            factor = Math.min(factor, 1.0f);
            invalidate();
            if (callback != null) {
                callback.onFactor(factor);
            }
        }
        // Returning true claims the whole gesture, so the move and up events keep arriving here.
        return true;
    }

    public Callback callback;
    public interface Callback {
        void onFactor(float factor);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * No callback fires here; `postInvalidate` lets this be called from any thread.
     */
    public void setFactor(float factor) {
        this.factor = factor;
        postInvalidate();
    }
}
