/*
 * Draws a time ruler whose zero sits at the horizontal centre of the screen, where each second
 * spans stepWidth / secondsPerThumb pixels. onDraw walks whole seconds from left to right. It
 * writes a time label only where the label clears the previous one by twice the width of the zero
 * label, and puts a dot halfway between labels. At closer zooms it adds sub-second dots and frame
 * labels. Scale and tile width come from EditValueUtils, and the scale is re-read on every draw so
 * the ruler follows zoom changes.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.EditValueUtils;
import com.dalrivio.publik.utils.Utils;

/**
 * 时间线视图
 */
public class TimelineView extends View {

    public String logTag = "TimelineView";
    public Paint textPaint;
    /**
     * Half the screen width in pixels; time 0 is drawn here.
     */
    public int centerX;
    public int circleRadius = 3;
    /**
     * Seconds per tile; smaller values spread each second wider.
     */
    public float zoomScale = 1.0f;
    /**
     * Bounds of the zero label, used as the unit for the minimum spacing between labels.
     */
    public Rect scratch = new Rect();
    /**
     * Pixel width of one tile.
     */
    public int stepWidth;

    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }


    public final String formatTime(long mSecond) {
        return DateTimeUtils.formatTime(mSecond);
    }

    /**
     * Shared by both constructors; the centre comes from the screen width via CoreUtils, not from
     * the view's own width.
     */
    public final void initPaint(Context context) {
        stepWidth = EditValueUtils.thumbWidth;
        zoomScale = EditValueUtils.secondsPerThumb;
        int widthPixels = CoreUtils.getMetrics().widthPixels;
        centerX = widthPixels / 2;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dip2px(context, 8));
        textPaint.setColor(ContextCompat.getColor(context, R.color.vepub_transparent_white_50));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        zoomScale = EditValueUtils.secondsPerThumb;
        int second = Utils.s2ms(0);
        // x of the next whole-second mark. Second 0 sits at centerX and second n at n / zoomScale
        // * stepWidth + centerX, e.g. 0.5 s per tile and 60 px tiles put second 1 at centerX +
        // 120.
        float lastMarkTime = centerX;
        // x of the last label drawn, 0 before any; used by the spacing test and for the halfway
        // dot.
        float lastDrawX = 0;

        String midTime = formatTime(second);
        textPaint.getTextBounds(midTime, 0, midTime.length(), scratch);
        Rect mTextRect = new Rect();

        // Each pass handles one whole second and ends once the next mark passes getWidth() -
        // centerX.
        for (int i = 0; ; i++) {
            float timeStamp = i;
            int second1 = Utils.s2ms(timeStamp);
            String currentTime = formatTime(second1);

            textPaint.getTextBounds(currentTime, 0, currentTime.length(), mTextRect);
            int textWidth = mTextRect.width();
            int textHeight = mTextRect.height();

            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            int clientCenterY = getHeight() / 2; // 视图垂直中心
            // Baseline that puts the text's vertical centre on the view's centre line.
            int baseline = clientCenterY + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            // A label closer than twice the zero label's width to the last drawn label is skipped,
            // so zooming out thins labels instead of overlapping them.
            if (lastMarkTime > scratch.width() * 2 + lastDrawX) {
                //文字
                canvas.drawText(currentTime, lastMarkTime, baseline, textPaint);

                // No dot is drawn before the first label, and none when zoomScale is 0.3 or less,
                // where twelfth-second marks are drawn instead.
                if (lastDrawX > 0 && zoomScale > 0.3) {
                    //分点
                    float circleX = (lastDrawX + lastMarkTime) / 2;
                    // Dots are centred on the text's vertical middle, using the most recently
                    // measured text height.
                    float circleY = baseline - textHeight / 2;
                    canvas.drawCircle(circleX, circleY, circleRadius, textPaint);
                }
                lastDrawX = lastMarkTime;
            }


            // Sixths of a second: dots at 1/6, 3/6 and 5/6 and labels at 2/6 and 4/6, so the
            // labels count frames at 30 per second (2/6 s is 10f). These are drawn whether or not
            // the whole-second label passed the spacing test.
            if (zoomScale <= 0.6 && zoomScale > 0.3) {//一秒显示6个刻度


                {
                    //分点
                    float circleX = (timeStamp + 1 / 6.0f) / zoomScale * stepWidth + centerX;
                    float circleY = baseline - textHeight / 2;
                    canvas.drawCircle(circleX, circleY, circleRadius, textPaint);
                }

                {
                    //文字
                    textPaint.getTextBounds("10f", 0, 3, mTextRect);
                    textWidth = mTextRect.width();
                    textHeight = mTextRect.height();
                    canvas.drawText("10f", (timeStamp + 2 / 6.0f) / zoomScale * stepWidth + centerX, baseline, textPaint);
                }


                {
                    //分点 2
                    float circleX = (timeStamp + 3 / 6.0f) / zoomScale * stepWidth + centerX;
                    float circleY = baseline - textHeight / 2;
                    canvas.drawCircle(circleX, circleY, circleRadius, textPaint);
                }


                {
                    //文字2
                    textPaint.getTextBounds("20f", 0, 3, mTextRect);
                    textWidth = mTextRect.width();
                    textHeight = mTextRect.height();
                    canvas.drawText("20f", (timeStamp + 4 / 6.0f) / zoomScale * stepWidth + centerX, baseline, textPaint);
                }


                {
                    //分点 3
                    float circleX = (timeStamp + 5 / 6.0f) / zoomScale * stepWidth + centerX;
                    float circleY = baseline - textHeight / 2;
                    canvas.drawCircle(circleX, circleY, circleRadius, textPaint);
                }
            }

            // Twelfths of a second: dots at odd twelfths and labels 5f to 25f at even ones, again
            // 30 frames per second (2/12 s is 5f).
            if (zoomScale <= 0.3) {//一秒显示12个刻度


                {
                    //分点
                    float circleX = (timeStamp + 1 / 12.0f) / zoomScale * stepWidth + centerX;
                    float circleY = baseline - textHeight / 2;
                    canvas.drawCircle(circleX, circleY, circleRadius, textPaint);
                }

                {
                    //文字
                    textPaint.getTextBounds("5f", 0, 2, mTextRect);
                    textWidth = mTextRect.width();
                    textHeight = mTextRect.height();
                    canvas.drawText("5f", (timeStamp + 2 / 12.0f) / zoomScale * stepWidth + centerX, baseline, textPaint);
                }


                {
                    //分点
                    float circleX = (timeStamp + 3 / 12.0f) / zoomScale * stepWidth + centerX;
                    float circleY = baseline - textHeight / 2;
                    canvas.drawCircle(circleX, circleY, circleRadius, textPaint);
                }


                {
                    //文字
                    textPaint.getTextBounds("10f", 0, 3, mTextRect);
                    textWidth = mTextRect.width();
                    textHeight = mTextRect.height();
                    canvas.drawText("10f", (timeStamp + 4 / 12.0f) / zoomScale * stepWidth + centerX, baseline, textPaint);
                }


                {
                    //分点
                    float circleX = (timeStamp + 5 / 12.0f) / zoomScale * stepWidth + centerX;
                    float circleY = baseline - textHeight / 2;
                    canvas.drawCircle(circleX, circleY, circleRadius, textPaint);
                }


                {
                    //文字
                    textPaint.getTextBounds("15f", 0, 3, mTextRect);
                    textWidth = mTextRect.width();
                    textHeight = mTextRect.height();
                    canvas.drawText("15f", (timeStamp + 6 / 12.0f) / zoomScale * stepWidth + centerX, baseline, textPaint);
                }


                {
                    //分点
                    float circleX = (timeStamp + 7 / 12.0f) / zoomScale * stepWidth + centerX;
                    float circleY = baseline - textHeight / 2;
                    canvas.drawCircle(circleX, circleY, circleRadius, textPaint);
                }


                {
                    //文字
                    textPaint.getTextBounds("20f", 0, 3, mTextRect);
                    textWidth = mTextRect.width();
                    textHeight = mTextRect.height();
                    canvas.drawText("20f", (timeStamp + 8 / 12.0f) / zoomScale * stepWidth + centerX, baseline, textPaint);
                }


                {
                    //分点
                    float circleX = (timeStamp + 9 / 12.0f) / zoomScale * stepWidth + centerX;
                    float circleY = baseline - textHeight / 2;
                    canvas.drawCircle(circleX, circleY, circleRadius, textPaint);
                }


                {
                    //文字
                    textPaint.getTextBounds("25f", 0, 3, mTextRect);
                    textWidth = mTextRect.width();
                    textHeight = mTextRect.height();
                    canvas.drawText("25f", (timeStamp + 10 / 12.0f) / zoomScale * stepWidth + centerX, baseline, textPaint);
                }


                {
                    //分点
                    float circleX = (timeStamp + 11 / 12.0f) / zoomScale * stepWidth + centerX;
                    float circleY = baseline - textHeight / 2;
                    canvas.drawCircle(circleX, circleY, circleRadius, textPaint);
                }
            }
            // The next mark's x is computed here so the spacing test and the loop exit both use
            // it; e.g. with width 3000 and centerX 540 the loop stops once a mark would pass 2460.
            lastMarkTime = (i + 1) / zoomScale * stepWidth + centerX;
            if (lastMarkTime > getWidth() - centerX) {
                break;
            }
        }
    }
}
