/*
 * Draws a SeekBar entirely by itself, without calling super.onDraw, so the platform track and
 * thumb never appear. Each frame it paints a full-width track, a filled bar from the left edge to
 * the current position, and a text bubble above showing minValue plus progress. A thumb drawable
 * is centered on the bar. The drawables and their intrinsic sizes are loaded once in the
 * constructor and used by onDraw for layout.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;

public class ExtSeekBar extends SeekBar {
    public Paint labelPaint;
    public Paint trackPaint;

    public Drawable textBgDrawable;
    public Drawable thumbDrawable;
    public int textBgWidth = 0;
    public int textBgHeight = 0;
    public int thumbWidth = 0;
    public int thumbHeight = 0;
    public int sidePadding = 0;
    /**
     * Offset added to the shown number, so progress 0 is displayed as 400 by default.
     */
    public int minValue = 400;
    public Paint textPaint = null;

    public ExtSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        int textColor = getResources().getColor(R.color.main_orange);
        textPaint.setColor(textColor);
        textPaint.setTextSize(CoreUtils.dpToPixel(14));

        textBgDrawable = getResources().getDrawable(com.dalrivio.camera.R.drawable.vecamera_config_sbar_text_bg);
        thumbDrawable = getResources().getDrawable(R.drawable.config_sbar_thumb_p);

        textBgWidth = textBgDrawable.getIntrinsicWidth();
        textBgHeight = textBgDrawable.getIntrinsicHeight();

        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();

        // Split evenly between the two ends, so the bar starts and ends 20dp in from the edges.
        sidePadding = CoreUtils.dpToPixel(40);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(textColor);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(getResources().getColor(R.color.config_titlebar_bg));
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        int progress = getProgress();
        // Maps progress to an x position with integer math, so getMax() must not be zero. For
        // example, width 1000, padding 120, max 100 and progress 50 give 880·50/100 + 60 = 500.
        int pos = (getWidth() - sidePadding) * progress / getMax() + (sidePadding / 2);
        // The bubble starts 10 px below the top of the view and is centered on pos.
        Rect rectT = new Rect(pos - textBgWidth / 2, 10, pos + textBgWidth / 2, 10 + textBgHeight);
        // The bar is 10 px tall and starts 25 px below the bubble. It is filled up to pos with
        // labelPaint and drawn over the full-width track.
        RectF rectLabel = new RectF(sidePadding / 2, rectT.bottom + 25, pos, rectT.bottom + 35);//label
        RectF rectLabelT = new RectF(sidePadding / 2, rectLabel.top, getWidth() - sidePadding / 2, rectLabel.bottom);
        canvas.drawRoundRect(rectLabelT, 5, 5, trackPaint);
        canvas.drawRoundRect(rectLabel, 5, 5, labelPaint);

        textBgDrawable.setBounds(rectT);
        textBgDrawable.draw(canvas);

        // The thumb is centered on the bar's vertical middle at pos.
        int centerY = (int) rectLabel.centerY();
        Rect rectB = new Rect(pos - thumbWidth / 2, centerY - thumbHeight / 2,
                pos + thumbWidth / 2, centerY + thumbHeight / 2);
        thumbDrawable.setBounds(rectB);
        thumbDrawable.draw(canvas);

        String text = Integer.toString(minValue + getProgress());
        int x = pos - PaintUtils.getWidth(textPaint, text) / 2;
        //在图像中画文字
        int[] arrTextH = PaintUtils.getHeight(textPaint);
        int textHeight = arrTextH[1];
        // The baseline is offset from the bubble's top by the same 10 px used for the bubble, with
        // the text centered horizontally on pos.
        canvas.drawText(text, x, 10 + (textBgHeight - 6) / 2 + textHeight, textPaint);

        canvas.drawText(text, x, 10 + (textBgHeight - 6) / 2 + textHeight, textPaint);
    }

    /**
     * Does not invalidate, so the new offset shows on the next redraw.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
}
