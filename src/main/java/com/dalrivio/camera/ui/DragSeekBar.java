/*
 * Draws a SeekBar with a thin rounded track, a tick mark and integer label for every step from 0
 * to max, a filled progress segment, a thumb drawable, and a value text near the thumb while it is
 * dragged or focused. init loads drawables, colors and paints once from the constructor. onDraw
 * copies the color fields into the paints on every frame, so the plain color setters take effect
 * on the next redraw. onTouchEvent keeps the touching flag, which onDraw reads to decide whether
 * to show the value. reversed, fictitious, proportion and minValue decide which side is filled and
 * how the shown number is computed.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.camera.R;

import java.util.Locale;

public class DragSeekBar extends SeekBar {
    /**
     * Total horizontal inset of the track; half of it is removed at each end (16dp from init).
     */
    public int sidemargin;
    /**
     * 进度圆圈拖动状态下的提示宽和高
     */
    public int textBgWidth, textBgHeight, thumbWidth, thumbHeight;
    /**
     * Both are recomputed in every onDraw; progressRect is the filled part of trackRect.
     */
    public final RectF progressRect = new RectF(), trackRect = new RectF();
    public Drawable textBg, thumbDrawable;
    /**
     * 进度条底色，进度颜色，文字颜色
     */
    public int bgColor, proColor, textColor;
    public final Rect thumbRect = new Rect();
    public final Rect textRect = new Rect();
    public TextPaint textPaint;
    /**
     * 刻度文字的高度
     */
    public float textHeight, minValue = 0f;
    /**
     * Set on ACTION_MOVE and cleared on UP or CANCEL, but not set on DOWN, so a plain tap never
     * shows the value text.
     */
    public boolean touching = false;
    public Paint valuePaint, progressPaint, bgPaint;
    public boolean showValue = true, showTip = false, focused = false;
    /**
     * Divisor for the displayed value; any value other than 1 switches to one-decimal output, e.g.
     * progress 5 with proportion 2 shows "2.5".
     */
    public float proportion = 1f;
    public boolean reversed = false;
    public boolean hideBackground = false;
    /**
     * 虚假刻度
     */
    public boolean fictitious = false;
    /**
     * Base added to progress/100 when fictitious is on, e.g. 0.1 + 30/100 is shown as "0.4".
     */
    public double minPosition = 0.1d;
    /**
     * When set, the value text is raised by a further sixth of the thumb height.
     */
    public boolean inverted = false;

    public DragSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * 刻度线的半高
     */
    public int tickHeight = 10;

    /**
     * Overlay color drawn across the whole track while the view is disabled.
     */
    public int disableColor;

    /**
     * Called from the constructor; the thumb's intrinsic height later fixes the vertical centre of
     * the track at thumbHeight/2.
     */
    public final void init(Context context) {
        textBg = ContextCompat.getDrawable(context, R.drawable.vecamera_config_sbar_text_bg);
        thumbDrawable = ContextCompat.getDrawable(context, R.drawable.vecamera_config_sbar_thumb_n);
        textBgWidth = textBg.getIntrinsicWidth();
        textBgHeight = textBg.getIntrinsicHeight();
        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();
        sidemargin = CoreUtils.dpToPixel(16f);
        proColor = ContextCompat.getColor(context, com.dalrivio.music.R.color.vemusic_main_orange);
        textColor = ContextCompat.getColor(context, com.dalrivio.common.R.color.white);
        bgColor = ContextCompat.getColor(context, com.dalrivio.camera.R.color.vecamera_dark_grey);
        disableColor = ContextCompat.getColor(context, com.dalrivio.common.R.color.transparent_black80);
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(textColor);
        valuePaint.setTextSize(CoreUtils.dpToPixel(14f));
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(CoreUtils.dpToPixel(8f));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so this is the full line height of the 8dp tick label text.
        textHeight = metrics.descent - metrics.ascent;
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(proColor);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Colors are reapplied here because the setters only store fields, and because the
        // disabled branch leaves bgPaint set to disableColor from the previous frame.
        bgPaint.setColor(bgColor);
        progressPaint.setColor(proColor);
        valuePaint.setColor(textColor);
        // 设置背景
        trackRect.set(sidemargin / 2f,
                thumbHeight / 2f - 2.5f, getWidth()
                        - sidemargin / 2f,
                thumbHeight / 2f + 2.5f);
        // Only the track is skipped when hidden; the ticks below still use bgPaint.
        if (!hideBackground)
            canvas.drawRoundRect(trackRect, 5f, 5f, bgPaint);
        // 画背景刻度
        final RectF r = new RectF();
        float cx, cy;
        // Pixel distance between steps, e.g. a 300px track with max 10 gives 30px per step.
        float space = trackRect.width() / (float) getMax();
        cy = trackRect.centerY();
        cx = trackRect.left;
        int viewHeight = getHeight();
        // Runs max+1 times so both ends of the track get a tick; the label is the raw index i.
        for (int i = 0; i < getMax() + 1; i++) {
            float tcy = cy;
            float tcx = cx;
            tcx += (i * space);
            r.set(tcx - 2, tcy - tickHeight, tcx + 2, tcy + tickHeight);
            canvas.drawRoundRect(r, 1, 1, this.bgPaint);
            String value = "" + i;
            // The label baseline sits 20px below the tick, clamped to the view height so it is not
            // drawn below the view.
            float y = Math.min(r.bottom + 20 + textHeight, viewHeight);
            canvas.drawText(value,
                    r.centerX() - textPaint.measureText(value) / 2f, y,
                    textPaint);
        }
        // 设置进度
        int progress, endX = 0;
        // In both branches endX is track left plus progress steps (after int truncation); only the
        // filled side differs. Example: left 8, width 300, max 10, progress 3 gives progress 7
        // here and endX 308 - 210 = 98, filling 98..308.
        if (reversed) {
            progress = getMax() - getProgress();
            endX = (int) (trackRect.right - progress * trackRect.width()
                    / getMax());
            progressRect.set(endX, trackRect.top, trackRect.right,
                    trackRect.bottom);
        } else {
            progress = getProgress();
            // Same example without reversed: 3 * 300 / 10 + 8 = 98, filling 8..98.
            endX = (int) (progress * trackRect.width() / getMax() + trackRect.left);
            progressRect.set(trackRect.left, trackRect.top, endX,
                    trackRect.bottom);
        }
        // 画进度
        canvas.drawRoundRect(progressRect, 5f, 5f, progressPaint);
        // Drawn after the progress so the overlay covers it.
        if (!isEnabled()) {
            bgPaint.setColor(disableColor);
            canvas.drawRoundRect(trackRect, 5f, 5f, this.bgPaint);
        }
        // Shrinks the thumb bounds by 2px on every side, so it draws 4px smaller than its
        // intrinsic size.
        int thumbWidthOffset = 2;
        int thumbHeightOffset = 2;
        int progressCenterY = (int) progressRect.centerY();
        thumbRect.set(endX - thumbWidth / 2 + thumbWidthOffset,
                progressCenterY - thumbHeight / 2 + thumbHeightOffset,
                endX + thumbWidth / 2 - thumbWidthOffset, progressCenterY
                        + thumbHeight / 2 - thumbHeightOffset);
        thumbDrawable.setBounds(thumbRect);
        thumbDrawable.draw(canvas);
        if (showValue && (touching || focused)) {
            // The text top is the thumb top minus textBgHeight plus 15, so the text area overlaps
            // the thumb by 15px.
            int textOffsetY = inverted ? (thumbRect.top - 1 * thumbHeight / 6)
                    : thumbRect.top;
            textOffsetY = textOffsetY - textBgHeight + 15;
            textRect.set(endX - textBgWidth / 2,
                    textOffsetY,
                    endX + textBgWidth / 2,
                    textOffsetY + textBgHeight);
            // Reset every time because the showTip branch leaves the paint at 8dp.
            valuePaint.setTextSize(CoreUtils.dpToPixel(14f));
            String value;
            if (fictitious) {
                int progress1 = getProgress();
                double area = minPosition + progress1 * 1f / 100;
                value = String.format(Locale.CHINA, "%.1f", area);
            } else if (proportion != 1f) {
                float p = proportion + 0f;
                if (reversed) {
                    // The minimum clamp below is applied only in the non-reversed branch.
                    value = String.format(Locale.CHINA, "%.1f",
                            (minValue + getMax() - getProgress()) / p);
                } else {
                    float v = (minValue + getProgress()) / p;
                    if (minEnabled && v < 0.1f) {
                        v = 0.1f;// 控制最小值
                    }
                    value = String.format(Locale.CHINA, "%.1f", v);
                }
            } else {
                // minValue is a float, so the sum prints with a decimal, e.g. "3.0".
                if (reversed)
                    value = String.valueOf(minValue + getMax() - getProgress());
                else
                    value = String.valueOf(minValue + getProgress());
            }
            int textWidth = PaintUtils.getWidth(valuePaint, value);
            int[] metrics = PaintUtils.getHeight(valuePaint);
            canvas.drawText(value, endX - textWidth / 2,
                    textOffsetY + (textBgHeight - 6) / 2f + metrics[1], valuePaint);
        } else if (showTip) {// 显示当前progress的值
            valuePaint.setTextSize(CoreUtils.dpToPixel(8f));
            String tip;
            if (reversed)
                tip = Float.toString(minValue + getMax() - getProgress());
            else
                tip = Float.toString(minValue + getProgress());
            int textWidth = PaintUtils.getWidth(valuePaint, tip);
            int[] metrics = PaintUtils.getHeight(valuePaint);
            canvas.drawText(tip, endX - textWidth / 2,
                    progressCenterY + metrics[0] / 2f - metrics[1], valuePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always delegates to super afterwards, so SeekBar keeps handling progress changes;
        // ACTION_UP also triggers performClick.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
            touching = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setFictitiousCv(boolean fictitious) {
        this.fictitious = fictitious;
        invalidate();
    }

    /**
     * This setter and the other color and background setters below do not invalidate; the change
     * appears on the next redraw.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setProColor(int proColor) {
        this.proColor = proColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setHideBackground(boolean hideBackground) {
        this.hideBackground = hideBackground;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
        invalidate();
    }

    /**
     * When on, a non-reversed proportional value below 0.1 is shown as 0.1.
     */
    public boolean minEnabled = false;

    public void setMin(boolean minEnabled) {
        this.minEnabled = minEnabled;
    }

    public void setMinPosition(double minPosition) {
        this.minPosition = minPosition;
        invalidate();
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }
}
