/*
 * Seek bar whose filled segment runs between a fixed anchor, leftValue as a fraction of the track,
 * and the current progress in either direction, with the thumb at the progress end. Colors live in
 * int fields that onDraw copies into the paints on every pass, so the setters, which do not
 * invalidate, show their changes on the next draw. onTouchEvent records dragging before passing
 * the event on, and the value bubble is drawn only while dragging and showPrompt are both set. The
 * bubble text comes from the callback if one is set, otherwise from the progress relative to
 * leftValue.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.camera.R;

public class ExtSeekBar3 extends AppCompatSeekBar
{
    // seekbar背景  progress  bg prompt文本颜色
    public int progressColor, bgColor, textColor;
    // 进度、背景、文本画笔
    public Paint progressPaint, bgPaint, textPaint;
    public final RectF progressRect = new RectF();
    public final RectF bgRect = new RectF();
    /**
     * Anchor on the same 0 to 1 scale as the progress fraction; 0 makes the segment start at the
     * left end.
     */
    public float leftValue;
    public  void setLeftValue(float v){
        leftValue = v;
    }
    // 线内边距
    public int internalMargin;
    //提示文本背景
    public Drawable textBgDrawable;
    public int textBgWidth = 0, textBgHeight = 0;
    // seekbar滑块本身
    public Drawable thumbDrawable;

    /**
     * These stay 0 if the thumb drawable cannot be loaded, which also makes the measured height 0.
     */
    public int thumbWidth, thumbHeight, thumbBoundsHeight;

    public final Rect thumbRect = new Rect();

    // 是否 显示提示
    public boolean showPrompt = true;
    // 是否正在拖动
    public boolean isTouching = false;
    public Callback callback;


    public ExtSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        // prompt背景
        textBgDrawable = getResources().getDrawable(R.drawable.vecamera_config_sbar_text_bg);
        textBgWidth = textBgDrawable.getIntrinsicWidth();
        textBgHeight = textBgDrawable.getIntrinsicHeight();
        // seekbar滑块
        thumbDrawable = ContextCompat.getDrawable(context, R.drawable.vecamera_ic_sbar_thumb);
        if (thumbDrawable != null) {
            thumbWidth = thumbDrawable.getIntrinsicWidth();
            thumbHeight = thumbDrawable.getIntrinsicHeight();
            thumbBoundsHeight = thumbDrawable.getIntrinsicHeight();
        }
        internalMargin = CoreUtils.dpToPixel(40);

        // 进度条
        progressColor = getResources().getColor(com.dalrivio.common.R.color.white);
        bgColor = getResources().getColor(R.color.vecamera_transparent_white);

        textColor = progressColor;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(CoreUtils.dpToPixel(14));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
    }

    @Override
    public void onMeasure(int widthMessureSpec, int heightMessureSpec) {
        int width = MeasureSpec.getSize(widthMessureSpec);
        //根据滑块的高定高
        int height = (int) (thumbHeight * 2.6086957f);
        setMeasuredDimension(width, height);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // 背景  progress  prompt
        bgPaint.setColor(bgColor);
        progressPaint.setColor(progressColor);
        textPaint.setColor(textColor);
        float h = 5f;

        int cy = getHeight() / 2;
        // The track is 5 px tall, centered vertically and inset by half the margin at each end;
        // the same 5 is used as the corner radius.
        bgRect.set(internalMargin / 2f, cy - h / 2, getWidth() - internalMargin / 2f, cy + h / 2);// 背景从中心开始
        canvas.drawRoundRect(bgRect, h, h, bgPaint);
        float progressPre = 1f * getProgress() / getMax();// 范围(0-1)
        int startX = (int) (bgRect.width() * leftValue + bgRect.left);// 进度从左边开始
        int endX = (int) (bgRect.width() * progressPre + bgRect.left);
        // 进度条从leftValue值开始，如果progressPre小于leftValue则leftValue作为右侧坐标，如果progressPre大于leftValue则leftValue作为左侧起始坐标
        if (progressPre > leftValue) {
            progressRect.set(startX, bgRect.top, endX, bgRect.bottom);
        } else {
            progressRect.set(endX, bgRect.top, startX, bgRect.bottom);
        }

        canvas.drawRoundRect(progressRect, h, h, progressPaint);

        // 滑块
        int cy2 = (int) progressRect.centerY();
        // The thumb follows endX rather than the segment's right edge, so it marks the progress on
        // either side of the anchor.
        thumbRect.set(endX - thumbWidth / 2, cy2 - thumbBoundsHeight / 2, endX + thumbWidth / 2, cy2 + thumbBoundsHeight
                / 2);// 滑块横向移动

        thumbDrawable.setBounds(thumbRect);
        thumbDrawable.draw(canvas);

        //提示
        if (showPrompt) {
            if (isTouching) {
                // 文本
                int l = thumbRect.top - textBgHeight - 5;// 滑块上方
                int cx = thumbRect.centerX();
                //背景框
                Rect tBgRect = new Rect(cx - textBgWidth / 2, l, cx + textBgWidth / 2, l + textBgHeight);

                textBgDrawable.setBounds(tBgRect);
                textBgDrawable.draw(canvas);
                String text;
                if (callback != null) {
                    text = callback.getText();
                } else {
                    if (leftValue == 0) {
                        text = String.valueOf((int) (progressPre * 100));
                    } else {
                        // Relative change from the anchor as a truncated percent: with leftValue
                        // 0.5, a progress fraction of 0.75 gives 50 and 0.25 gives -50. When
                        // leftValue is 0, the branch above shows the plain percent.
                        text = String.valueOf((int) (((progressPre - leftValue) / leftValue) * 100));
                    }
                }
                int[] point = PaintUtils.getHeight(textPaint);
                canvas.drawText(text, cx - PaintUtils.getWidth(textPaint, text) / 2, l + (textBgHeight - 6) / 2
                    + point[1], textPaint);
            }
        }
    }

    /**
     * 设置背景颜色
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * 设置进度条颜色
     */
    public void setProColor(int textColor) {
        this.progressColor = textColor;
    }

    /**
     * 设置文本颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置最左最右间距
     */
    public void setInternalMargin(int leftRightMargin) {
        this.internalMargin = leftRightMargin;
    }

    /**
     * 设置是否显示提示文字
     */
    public void setIsShowPrompt(boolean isShowPrompt) {
        this.showPrompt = isShowPrompt;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only a move sets the flag, so a press released without moving never shows the
            // bubble; up or cancel clears it. The event always goes on to the base class, which
            // handles the progress change.
            isTouching = true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            isTouching = false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Supplies the bubble text and is asked again on each draw while dragging with showPrompt on.
     */
    public interface Callback {
        String getText();
    }
}
