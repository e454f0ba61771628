/*
 * Draws a SeekBar entirely by itself: a 5 px track at the thumb's mid-height, a progress fill and
 * a thumb drawable chosen by enabled state. It can add a dot at a default value, plus a value
 * bubble while dragging or always, or else a small centered label. init picks colors by the pad
 * flag from the SDK UI config and creates the paints. onDraw copies the color fields into the
 * paints on every frame, so the color setters only need a redraw. onTouchEvent tracks dragging to
 * show the bubble, and onMeasure fixes the height to the thumb's height.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.camera.R;

import java.util.Locale;

/**
 * 自定滑动变阻器
 *
 */
public class ExtSeekBar2 extends SeekBar {
    /**
     * 文字圆角背景
     */
    public Drawable textBgDrawable;
    /**
     * 进度区域
     */
    public final RectF progressRect = new RectF();
    /**
     * 文字圆角背景宽
     */
    public int textBgWidth = 0;

    /**
     * 文字圆角背景高
     */
    public int textBgHeight = 0;
    /**
     * 滑块宽
     */
    public int thumbWidth = 0;
    /**
     * 滑块高
     */
    public int thumbHeight = 0;

    /**
     * 左右 padding
     */
    public int sidePadding = 0;

    /**
     * 滑块区域
     */
    public final Rect thumbRect = new Rect();
    /**
     * 文字圆角区域
     */
    public final Rect textRect = new Rect();

    /**
     * 最小值
     */
    public float minValue = 0;

    /**
     * 轨道
     */
    public final RectF trackRect = new RectF();
    /**
     * 触屏中
     */
    public boolean touching = false;
    /**
     * 是否显示提示
     */
    public boolean showPrompt = true;

    /**
     * 是否居中提示
     */
    public boolean showCenterPrompt = false;

    /**
     * 是否总有提示
     */
    public boolean alwaysPrompt = false;
    /**
     * 比例值，默认是 1
     */
    public float proportion = 1;

    /**
     * 现在的显示值，与进度值相反
     */
    public boolean reverse = false;
    /**
     * 是否隐藏背景
     */
    public boolean hideBackground = false;
    /**
     * 是否显示假cv值
     */
    public boolean fictitious = false;
    /**
     * 最小值
     */
    public double minPosition = 0.1;
    /**
     * Set from the SDK UI config in init. It switches the colors and raises the bubble higher.
     */
    public boolean pad = false;
    /**
     * 是否隐藏文字背景
     */
    public boolean hideTextBg = false;

    /**
     * 显示值是否不小于 0.1
     */
    public boolean clampMin = false;

    /**
     * 文字颜色
     */
    public int textColor;
    /**
     * Color of the track behind the progress fill.
     */
    public int bgColor;
    /**
     * 进度颜色
     */
    public int proColor;

    /**
     * 蒙层
     */
    public int disabledMaskColor;

    public ExtSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Kept so that onDraw can reload the thumb drawable on every frame.
     */
    public Context context;
    /**
     * 滑块
     */
    public Drawable thumbDrawable;

    /**
     * Must run before any draw because onDraw uses the drawables and paints created here. The pad
     * colors replace the defaults set just above.
     */
    public final void init(Context context) {
        this.context = context;
        pad = SdkEntry.getSdkService().getUIConfig().isPad();
        textBgDrawable = ContextCompat.getDrawable(context, R.drawable.vecamera_config_sbar_text_bg);
        thumbDrawable = ContextCompat.getDrawable(context, com.pelvovik.R.drawable.pad_config_sbar_thumb_n);
        textBgWidth = textBgDrawable.getIntrinsicWidth();
        textBgHeight = textBgDrawable.getIntrinsicHeight();
        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();
        sidePadding = CoreUtils.dpToPixel(16);
        proColor = getResources().getColor(com.pelvovik.R.color.white);
        textColor = getResources().getColor(com.pelvovik.R.color.white);
        bgColor = getResources().getColor(com.pelvovik.R.color.pad_dark_grey);
        disabledMaskColor = getResources().getColor(com.pelvovik.R.color.transparent_black80);
        if (pad) {
            proColor = getResources().getColor(com.pelvovik.R.color.bg_main_orange);
            textColor = getResources().getColor(com.pelvovik.R.color.bg_main_orange);
            bgColor = getResources().getColor(com.pelvovik.R.color.pad_seek_bar_bg);
        }

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(CoreUtils.dpToPixel(14));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(proColor);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(bgColor);
    }

    public Paint textPaint;
    public Paint progressPaint;
    public Paint backgroundPaint;

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Reapplied on every frame because the setters only store ints, and the disabled mask
        // below recolors backgroundPaint.
        backgroundPaint.setColor(bgColor);
        progressPaint.setColor(proColor);
        textPaint.setColor(textColor);
        // thumbHeight is also the measured height, so the 5 px track sits vertically centered,
        // inset by half of sidePadding on each side.
        trackRect.set(sidePadding / 2f, this.thumbHeight / 2f - 2.5f,
                getWidth() - sidePadding / 2f, this.thumbHeight / 2f + 2.5f);
        if (!hideBackground)
            canvas.drawRoundRect(trackRect, 5, 5, backgroundPaint);
        int pos;
        if (isEnabled()) {
            // The thumb drawable is reloaded on every draw: the _n resource when enabled, the _p
            // resource when disabled.
            thumbDrawable = ContextCompat.getDrawable(context, com.pelvovik.R.drawable.pad_config_sbar_thumb_n);
            if (reverse) {
                // In reverse mode the thumb lands where normal mode would put it, and only the
                // filled side flips. For example, with left 20, width 200, max 100 and progress
                // 30: pro is 70, pos = 220 − 140 = 80, and the fill runs from 80 to 220.
                int pro = getMax() - getProgress();
                pos = (int) (trackRect.right - trackRect.width() * pro / getMax());
                progressRect.set(pos, trackRect.top, trackRect.right, trackRect.bottom);// 进度条
            } else {
                int progress = getProgress();
                // For example, left 20, width 200 and progress 30 of 100 give pos 80, and the fill
                // runs from 20 to 80.
                pos = (int) (trackRect.width() * progress / getMax() + trackRect.left);
                progressRect.set(trackRect.left, trackRect.top, pos, trackRect.bottom);// 进度条
            }
        } else {
            thumbDrawable = ContextCompat.getDrawable(context, com.pelvovik.R.drawable.pad_config_sbar_thumb_p);
            // When disabled, the thumb is pinned to the left end and the fill has zero width,
            // whatever the progress.
            pos = (int) trackRect.left;
            progressRect.set(trackRect.left, trackRect.top, pos, trackRect.bottom);// 进度条
        }
        //实际的progress
        canvas.drawRoundRect(progressRect, 5, 5, progressPaint);

        // A mask is drawn over the whole track. backgroundPaint gets its color back at the start
        // of the next onDraw.
        if(!isEnabled()){
            backgroundPaint.setColor(disabledMaskColor);
            canvas.drawRoundRect(trackRect, 5, 5, backgroundPaint);
        }

        // The default position is marked by a dot on the track.
        if (isDefaultValue && isEnabled()) {
            // Uses the forward mapping even in reverse mode. defaultValue is in progress units.
            float defaultX = trackRect.left + trackRect.width() * defaultValue / getMax();
            canvas.drawCircle(defaultX, trackRect.centerY(), CoreUtils.dpToPixel(3), progressPaint);
        }

        int centerY = (int) progressRect.centerY();
        // The thumb is centered on pos and the track's mid-height, shrunk by 2 px on each side.
        thumbRect.set(pos - thumbWidth / 2 + 2, centerY - thumbHeight / 2 + 2,
                pos + thumbWidth / 2 - 2, centerY + thumbHeight / 2 - 2);
        thumbDrawable.setBounds(thumbRect);
        thumbDrawable.draw(canvas);

        // The bubble shows only while dragging or when alwaysPrompt is set. showCenterPrompt is
        // checked only when the bubble is not shown.
        if (showPrompt && (touching || alwaysPrompt)) {
            // 需要显示进度
            int top = pad ? thumbRect.top - thumbHeight / 6 - textBgHeight : thumbRect.top - textBgHeight;
            top += 15;
            textRect.set(pos - textBgWidth / 2, top, textBgWidth / 2 + pos, top + textBgHeight);// 设置文本区域
            textPaint.setTextSize(CoreUtils.dpToPixel(14));
            String text;
            if (fictitious) {// 显示假cv值
                // Shows minPosition + progress/100 to one decimal. For example, 0.1 and progress
                // 40 give "0.5".
                text = String.format(Locale.CHINA, "%.1f", minPosition + getProgress() * 1.0f / 100);
            } else {
                // Divides the shown value by proportion. For example, minValue 0, progress 25 and
                // proportion 10 give "2.5". Reverse mode counts from max − progress. clampMin
                // raises values below 0.1 to 0.1, but only in forward mode.
                if (proportion != 1) {// 按比例值显示
                    float pro;
                    if (reverse) {
                        pro = (minValue + getMax() - getProgress()) / (proportion + 0.0f);
                    } else {
                        pro = (minValue + getProgress()) / (proportion + 0.0f);
                        if (clampMin && pro < 0.1f)
                            pro = 0.1f;
                    }
                    text = String.format(Locale.CHINA, "%.1f", pro);
                } else {// 比例为 1 时显示整数
                    // The int cast truncates the value, so minValue 2.7 with progress 3 shows "5".
                    text = reverse ? String.valueOf((int) (minValue + getMax() - getProgress())) : String.valueOf((int) (minValue + getProgress()));
                }
            }
            // Centers the text horizontally on the thumb position.
            int x = pos - PaintUtils.getWidth(textPaint, text) / 2;// 计算坐标
            int[] arrTextH = PaintUtils.getHeight(textPaint);
            int textHeight = arrTextH[1];
            // 绘制背景
            if (textBgDrawable != null && !hideTextBg) {
                // Same bounds as textRect.
                Rect rectT = new Rect(pos - textBgWidth / 2, top, pos + textBgWidth / 2, top + textBgHeight);
                textBgDrawable.setBounds(rectT);
                textBgDrawable.draw(canvas);
            }
            // 绘制阻值
            canvas.drawText(text, x, textRect.top + (textBgHeight - 6) / 2f + textHeight, textPaint);
        } else if (showCenterPrompt) {// 显示居中提示框
            // The centered label uses 8dp text, and Float.toString shows a trailing ".0", for
            // example "25.0".
            textPaint.setTextSize(CoreUtils.dpToPixel(8));
            String text = reverse ? Float.toString(minValue + getMax() - getProgress()) // 反转了
                    : Float.toString(minValue + getProgress());
            // 绘制阻值
            int[] arrTextH = PaintUtils.getHeight(textPaint);
            int textHeight = arrTextH[1];
            canvas.drawText(text, pos - PaintUtils.getWidth(textPaint, text) / 2, (centerY + arrTextH[0] / 2f) - textHeight, textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the spec's size, but height is always the thumb's intrinsic height,
        // whatever the parent asks for.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), thumbHeight);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Drops the drawables and paints. onDraw dereferences them, so the view must not be drawn
     * after this.
     */
    public void recycle() {
        if (textBgDrawable != null)
            textBgDrawable = null;
        if (thumbDrawable != null)
            thumbDrawable = null;
        progressPaint = null;
        backgroundPaint = null;
        textPaint = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touching is set on MOVE rather than DOWN, so a tap without movement never shows the
        // bubble. It is cleared on UP or CANCEL after performClick.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            touching = false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * One-way: nothing here turns reverse mode off again.
     */
    public void setReverse() {
        reverse = true;
        invalidate();
    }

    /**
     * 隐藏提示
     */
    public void setHidePrompt() {
        this.showPrompt = false;
    }

    /**
     * 进度颜色
     */
    public void setProColor(int proColor) {
        // Takes effect at the next onDraw, since the color is copied into the paint there and no
        // invalidate happens here.
        this.proColor = proColor;
    }

    /**
     * 背景色
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * 字体颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 中间显示提示
     */
    public void setShowCenterPrompt() {
        this.showCenterPrompt = true;
    }

    /**
     * 一直显示提示
     */
    public void setAlwaysPrompt() {
        alwaysPrompt = true;
    }

    /**
     * 设置最小值
     */
    public void setMinValue(float minValue) {
        // Changes only the shown number, and it appears at the next redraw.
        this.minValue = minValue;
    }

    /**
     * 设置比例值，默认是 1
     */
    public void setProportion(float proportion) {
        this.proportion = proportion;
        invalidate();
    }

    /**
     * 设置是否隐藏背景
     */
    public void setHideBackground(boolean hideBackground) {
        this.hideBackground = hideBackground;
    }

    /**
     * 设置是否显示假cv值
     */
    public void setFictitiousCv(boolean fictitious) {
        this.fictitious = fictitious;
        invalidate();
    }

    /**
     * 设置显示值是否不小于 0.1
     */
    public void setMin(boolean clamp) {
        // Applies only when proportion is not 1 and reverse is off.
        this.clampMin = clamp;
    }

    /**
     * 设置最小范围
     */
    public void setMinPosition(double minPosition) {
        this.minPosition = minPosition;
        invalidate();
    }

    public void setHideTextBg(boolean hideTextBg) {
        this.hideTextBg = hideTextBg;
    }

    /**
     * Whether the default position (setDefaultValue) is marked on the bar.
     */
    public boolean isDefaultValue = false;
    /**
     * Progress value marked as the default.
     */
    public int defaultValue = 0;

    /**
     * The dot is drawn only while the bar is enabled.
     */
    public void setIsDefaultValue(boolean isDefaultValue) {
        this.isDefaultValue = isDefaultValue;
        invalidate();
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        invalidate();
    }
}
