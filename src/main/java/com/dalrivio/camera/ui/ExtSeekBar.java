/*
 * Seek bar that paints its own track, filled part and thumb, plus a text bubble above the thumb
 * showing minValue plus progress when showPrompt is on. onDraw derives the thumb x from progress
 * and places the track either under the bubble or near mid-height. It then draws the track,
 * bubble, thumb and text in that order. The color and margin setters call postInvalidate, but
 * setShowPrompt and setMinValue do not, so their changes appear on the next draw.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.common.R;

public class ExtSeekBar extends AppCompatSeekBar {
    public Drawable textBgDrawable; // 上面显示文本的背景Drawable
    public Drawable thumbDrawable; // Thumb Drawable
    public Paint textPaint = null;
    public int textBgWidth = 0, textBgHeight = 0;
    public int thumbWidth = 0, thumbHeight = 0;
    public int progressMargin = 0; // Progress左右边距
    public Paint progressPaint;
    public Paint bgPaint; // 背景Progress颜色
    /**
     * Offset added to progress for the displayed number only; the bar's own range stays that of
     * the base seek bar.
     */
    public int minValue = 400;
    public boolean showPrompt = true;

    public ExtSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        int textColor = getResources().getColor(R.color.white);
        textPaint.setColor(textColor);
        textPaint.setTextSize(CoreUtils.dpToPixel(14));

        textBgDrawable = getResources().getDrawable(com.dalrivio.camera.R.drawable.vecamera_config_sbar_text_bg);
        thumbDrawable = getResources().getDrawable(com.dalrivio.camera.R.drawable.vecamera_config_sbar_thumb_p);
        textBgWidth = textBgDrawable.getIntrinsicWidth();
        textBgHeight = textBgDrawable.getIntrinsicHeight();

        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();

        progressMargin = CoreUtils.dpToPixel(40);
        // 进度条
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(textColor);

        // 背景
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        int bgColor = getResources().getColor(com.dalrivio.camera.R.color.vecamera_transparent_white);
        bgPaint.setColor(bgColor);
    }

    // 背景颜色
    public void setBGColor(int colorRes) {
        bgPaint.setColor(colorRes);
        postInvalidate();
    }

    // 进度条颜色
    public void setProgressColor(int colorRes) {
        progressPaint.setColor(colorRes);
        postInvalidate();
    }

    // 进度条左右间距
    public void setProgressDrawableMargin(int progressMargin) {
        this.progressMargin = progressMargin;
        postInvalidate();
    }

    // 是否显示提示文本
    public void setShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    // seekbar 起始值
    public void setMinValue(int value) {
        minValue = value;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 计算当前进度
        int progress = getProgress();
        // Maps progress onto the span between the two half-margins with integer math, so getMax()
        // must be non-zero. Width 500, margin 100 and progress 50 of 100 give 400*50/100+50 = 250;
        // at max the value reaches width minus half the margin, which is the track's right end.
        int thumbX = (getWidth() - progressMargin) * progress / getMax() + progressMargin / 2;
        Rect rect = null;
        // Track top: near mid-height without the bubble, otherwise 25 px below a bubble whose top
        // is fixed at 10.
        int y = getHeight() / 2 - 5;
        if (showPrompt) {
            int top = 10;
            rect = new Rect(thumbX - textBgWidth / 2, top, thumbX + textBgWidth / 2, top + textBgHeight);
            y = rect.bottom + 25;
        }

        // Both rects share one 6 px tall band; the full track is drawn first and the filled part,
        // from the left edge to the thumb, over it.
        RectF bgRectF0 = new RectF(progressMargin / 2, y, thumbX, y + 6);
        RectF bgRectF = new RectF(progressMargin / 2, bgRectF0.top, getWidth() - progressMargin / 2, bgRectF0.bottom);
        canvas.drawRoundRect(bgRectF, 5, 5, bgPaint);
        canvas.drawRoundRect(bgRectF0, 5, 5, progressPaint);

        if (showPrompt && rect != null) {
            textBgDrawable.setBounds(rect);
            textBgDrawable.draw(canvas);
        }

        int cy = (int) bgRectF0.centerY();
        // The thumb is centered on the thumb x and on the track's vertical center.
        Rect ThumbRect = new Rect(thumbX - thumbWidth / 2, cy - thumbHeight / 2, thumbX + thumbWidth / 2, cy
                + thumbHeight / 2);

        thumbDrawable.setBounds(ThumbRect);
        thumbDrawable.draw(canvas);
        if (showPrompt) {
            // 数值,居中
            String text = Integer.toString(minValue + getProgress());
            int tX = thumbX - PaintUtils.getWidth(textPaint, text) / 2;
            int[] point = PaintUtils.getHeight(textPaint);
            // The baseline inside the bubble uses the same top of 10 as the bubble rect, so the
            // two values must change together.
            int tY = (textBgHeight - 6) / 2 + 10 + point[1];// Gets interval of text

            canvas.drawText(text, tX, tY, textPaint);// draw text
            canvas.drawText(text, tX, tY, textPaint);// draw text
        }
    }

}
