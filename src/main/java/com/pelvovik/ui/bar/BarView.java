/*
 * Draws a ruler of `count` vertical ticks, `tickSpacing` apart starting at x = 0 and centered
 * vertically. Every tenth tick uses the white mark paint. `getRealWidth` gives the pixel width the
 * ruler needs, which the container uses to size it.
 */
package com.pelvovik.ui.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.music.R;

/**
 * 标尺绘制
 */
public class BarView extends View {
    public float tickSpacing;
    public int lineHeight;
    public int count = 2000;
    public Paint normalPaint, markPaint, accentPaint;

    public BarView(Context context) {
        super(context);
        initPaints();
    }

    public BarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        // 7 dp between ticks and 8 dp of tick height, turned into pixels once at construction.
        tickSpacing = CoreUtils.dpToPixel(7);
        lineHeight = CoreUtils.dpToPixel(8);

        int normalColor = ContextCompat.getColor(getContext(), R.color.vemusic_rb_textcolor_n);
        int markColor = ContextCompat.getColor(getContext(), com.pelvovik.R.color.white);

        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
        normalPaint.setStrokeWidth(2);
        markPaint = new Paint();
        markPaint.setColor(markColor);
        markPaint.setStrokeWidth(2);
        accentPaint = new Paint();
        accentPaint.setColor(ContextCompat.getColor(getContext(), com.pelvovik.R.color.main_orange));
        accentPaint.setStrokeWidth(2);
    }

    public int getCount() {
        return count;
    }

    public int getRealWidth() {
        // `count` 2000 at 7 px gives 14000. The last tick sits at (count - 1) × tickSpacing, one
        // spacing short of this width.
        return (int) (count*tickSpacing);
    }

    /**
     * Neither redraws nor resizes; the new count shows on the next draw and in `getRealWidth`.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int y = getHeight() / 2;
        // Each tick reaches half of `lineHeight` above and below the vertical center.
        int offset = lineHeight / 2;

        for (int i = 0; i < count; i++) {
            float x = i * tickSpacing;
            Paint usePaint;
            // Ticks 0, 10, 20, … use the mark paint.
            if (i % 10 == 0) {
                usePaint = markPaint;
            } else {
                usePaint = normalPaint;
            }

            canvas.drawLine(x, y - offset, x, y + offset, usePaint);
        }
    }
}
