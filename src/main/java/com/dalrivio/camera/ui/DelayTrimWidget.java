/*
 * SeekBar that draws a custom ruler-style track on top of its default rendering. Below topOffset
 * it draws a rounded background and 11 units of 8 ticks each, with tick heights rising and then
 * falling. Short flat bars extend into the edge padding on both sides. The thumb drawable is
 * placed at the progress fraction of the full width. A label showing maxValue times that fraction
 * in seconds is drawn above the thumb, shifted near the ends so it shrinks toward the thumb's side
 * rather than staying centred.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.camera.R;

public class DelayTrimWidget extends androidx.appcompat.widget.AppCompatSeekBar {
    public Paint bgPaint = new Paint();
    public Paint barPaint = new Paint();
    /**
     * The number of ticks drawn in each of the 11 units.
     */
    public final int tickCount = 8;//基数，显示的单元格总数
    public float edgePadding;
    public int trimPadding;
    public int thumbWidth;
    public Drawable thumb;
    public Paint textPaint = new TextPaint();
    /**
     * Seconds shown at full progress; progress 50 of max 100 shows "5.0s".
     */
    public float maxValue = 10.0f;

    public int bgColor;
    public int barColor;

    public int topOffset;

    public DelayTrimWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgColor = ContextCompat.getColor(context, R.color.vecamera_music_effect_bg);
        barColor = ContextCompat.getColor(context, R.color.vecamera_delay_seekbar_pro);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        barPaint.setAntiAlias(true);
        barPaint.setColor(barColor);
        edgePadding = CoreUtils.dpToPixel(25);
        trimPadding = CoreUtils.dpToPixel(8);
        thumb = ContextCompat.getDrawable(context, R.drawable.vemultitrack_delay_thumb);
        thumbWidth = thumb.getIntrinsicWidth();
        topOffset = CoreUtils.dpToPixel(30);

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_14));
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = new RectF(0, topOffset, getWidth(), getHeight());
        canvas.drawRoundRect(rect, 5, 5, bgPaint);
        // The ruler spans the width minus edgePadding on each side, split into 11 units.
        float unitWidth = (getWidth() - (2 * edgePadding)) / 11;
        //分割线
        float spaceWith = unitWidth / 16;
        //头部剩余空间多少个单元（竖线和空格）
        float headSpaces = edgePadding / (spaceWith * 2);
        final RectF trimRect = new RectF();
        float startX = edgePadding;
        final int center = topOffset + (getHeight() - topOffset) / 2;
        //绘制头部空白线和空白区域
        for (int i = 0; i < headSpaces + 1; i++) {
            trimRect.set(startX - spaceWith, center - 6, startX, center + 6);
            canvas.drawRoundRect(trimRect, 5, 5, barPaint);
            startX -= spaceWith * 2;
        }

        float startUnitX = edgePadding;
        for (int i = 0; i < 11; i++) {
            drawTicks(canvas, startUnitX, spaceWith, tickCount, center);
            startUnitX += unitWidth;
        }

        startX = getWidth() - edgePadding;
        // Starts one gap past the ruler's end, so the spacing matches the ticks.
        startX += spaceWith;
        //绘制尾部空白线和空白区域
        for (int i = 0; i < headSpaces; i++) {
            trimRect.set(startX, center - 6, startX + spaceWith, center + 6);
            canvas.drawRoundRect(trimRect, 5, 5, barPaint);
            startX += spaceWith * 2;
        }

        // Uses the full view width, not the padded ruler; progress 50 of 100 on a 1000 px view
        // puts the thumb at x=500.
        int position = (int) (getProgress() * 1.0f / getMax() * (getWidth()));
        Rect bounds = new Rect(position - thumbWidth / 2, topOffset, position + thumbWidth / 2, getHeight());
        thumb.setBounds(bounds);
        thumb.draw(canvas);
        String text = String.format("%.1fs", maxValue * (getProgress() * 1.0f / getMax()));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int[] size = PaintUtils.getHeight(textPaint);
        int textWidth = PaintUtils.getWidth(textPaint, text);
        int textY = (int) (size[0] / 2 - fontMetrics.bottom);
        float textX;
        // Within the first 8% of max, the label shifts left by textWidth/2 scaled by progress over
        // maxCorrection: 0 at progress 0, fully centred at 8%. Within the last 8%, it shifts up to
        // a full textWidth, so at max its right edge meets the thumb centre.
        float maxCorrection = getMax() * 0.08f;
        if (getProgress() <= maxCorrection) {
            textX = bounds.centerX() - textWidth / 2 * (getProgress() * 1.0f / maxCorrection);
        } else if (getProgress() >= getMax() * (1 - 0.08)) {
            textX = bounds.centerX() - textWidth / 2 - textWidth / 2 * (1 - ((getMax() - getProgress()) * 1.0f / (maxCorrection)));
        } else
            textX = bounds.centerX() - textWidth / 2;

        // Drawn in the band above the track, offset down by half of topOffset.
        canvas.drawText(text, textX, textY + topOffset / 2, textPaint);
    }

    //绘制一个单元内长短线
    public final void drawTicks(Canvas canvas, float startX, float spaceWidth, int count, int center) {
        int steps = count / 2;
        RectF rect = new RectF();
        float height = (getHeight() - center - trimPadding) / steps;
        int scale = 0;
        for (int i = 0; i < count; i++) {
            if (i < steps) {
                scale = i + 1;
            } else {
                scale = count - i - 1;
            }
            float lineHeight = height * scale;
            // Tick i occupies the odd slot 2i+1 of the unit, so the last tick ends exactly at the
            // unit boundary.
            float lineX = startX + spaceWidth + i * (2 * spaceWidth);
            rect.set(lineX, center - lineHeight - 6, lineX + spaceWidth, center + lineHeight + 6);
            canvas.drawRoundRect(rect, 5, 5, barPaint);
        }
    }

    /**
     * postInvalidate allows this setter to be called from a non-UI thread.
     */
    public void setMaxValue(float value) {
        maxValue = value;
        postInvalidate();
    }
}
