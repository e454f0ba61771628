/*
 * Draws two circular zoom buttons side by side, one centred in each half of the view and each
 * labelled with a zoom factor, and reports taps on them to a Callback. updateRects sizes the two
 * square areas from the view size after layout, and onDraw then draws the active side's circle
 * larger and its label in the active colour. setZoom rewrites both labels and picks the active
 * side from the zoom value. onTouchEvent switches sides when the inactive circle is tapped and
 * reports a tap when the active one is tapped, while a hold of 800 ms reports a tap early and
 * suppresses the release handling. A Callback must be set before touch input arrives, since both
 * touch paths call it directly.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.common.R;

import java.util.ArrayList;

/**
 * 自定义缩放控件
 */

public class ZoomView extends View {

    public final int padding;
    public int textColor;
    public int activeTextColor;
    public int textOffset;
    public int circleDiameter;

    public Callback callback;
    /**
     * True when the left circle is the selected one; it decides which circle is drawn larger and
     * which callback a tap fires.
     */
    public boolean leftActive = true;
    /**
     * Set by longPressTask so that the ACTION_UP ending the same hold skips tap handling; cleared
     * on every ACTION_DOWN.
     */
    public boolean longPressed = false;

    /**
     * Runs 800 ms after a press if it was not removed by a release, reporting a side tap and
     * vibrating wherever the finger is.
     */
    public Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            callback.onSideTapped();
            Utils.vibrateTick(getContext());
        }
    };


    public Rect leftRect = new Rect();
    public Rect rightRect = new Rect();
    public Paint circlePaint = new Paint();
    public TextPaint textPaint = new TextPaint();
    /**
     * Holds exactly two labels, index 0 for the left circle and 1 for the right; setZoom only
     * overwrites these two slots.
     */
    public ArrayList<Float> zoomValues = new ArrayList<>();

    public ZoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(ContextCompat.getColor(context, R.color.transparent_black50));
        textPaint.setAntiAlias(true);
        padding = CoreUtils.dpToPixel(2f);
        textColor = ContextCompat.getColor(context, com.dalrivio.camera.R.color.vecamera_fu_menu_text_color);
        activeTextColor = ContextCompat.getColor(context, com.dalrivio.music.R.color.vemusic_theme_color);
        textOffset = CoreUtils.dpToPixel(1f);
        zoomValues.add(1f);
        zoomValues.add(2f);
    }


    /**
     * The same TextPaint serves both sides, so it is reset on every call. Active labels get size
     * 14 for two-character text such as "2x" and size 13 otherwise, such as "1.5x", while inactive
     * labels get size 12.
     */
    public final void drawZoomText(Canvas canvas, boolean active, String text, Rect dst) {
        textPaint.reset();
        textPaint.setAntiAlias(true);
        int textSizeId;
        if (active) {
            if (text.length() == 2) {
                textSizeId = com.dalrivio.camera.R.dimen.text_size_14;
            } else {
                textSizeId = com.dalrivio.camera.R.dimen.text_size_13;
            }
        } else {
            textSizeId = com.dalrivio.camera.R.dimen.text_size_12;
        }
        textPaint.setTextSize(getResources().getDimensionPixelSize(textSizeId));
        textPaint.setColor(active ? activeTextColor : textColor);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int[] height = PaintUtils.getHeight(textPaint);
        int textWidth = PaintUtils.getWidth(textPaint, text);
        // Shifts the baseline down by half the text height minus the font's bottom so the text
        // sits vertically centred on dst; both coordinates are then moved up and left by
        // textOffset (1 dp).
        int baseLineY = (int) ((height[0] / 2 - fontMetrics.bottom));
        canvas.drawText(text, dst.centerX() - textWidth / 2 - textOffset, dst.centerY() + baseLineY - textOffset, textPaint);
    }

    /**
     * Whole values drop their fraction, so 2.0 gives "2x" while 1.5 gives "1.5x".
     */
    public final String formatZoom(float value) {
        StringBuilder sb;
        if (value % 1 == 0) {
            sb = new StringBuilder();
            sb.append((int) value);
        } else {
            sb = new StringBuilder();
            sb.append(value);
        }
        sb.append("x");
        return sb.toString();
    }

    public final void updateRects() {
        // Each circle fits a square as tall as the view or half as wide, whichever is smaller,
        // less padding on both sides. For a 200×60 view with 4 px padding, size is 52, the left
        // square starts at x=24, the right at x=124, and both start at y=4.
        int size = Math.min(getHeight(), getWidth() / 2) - padding * 2;
        this.circleDiameter = size;
        int left = getWidth() / 4 - size / 2;
        int top = getHeight() / 2 - size / 2;
        leftRect.set(left, top, left + size, top + size);
        int leftR = getWidth() / 4 * 3 - size / 2;
        rightRect.set(leftR, top, leftR + size, top + size);
    }

    /**
     * At 2 or more the left label is fixed at "1x" and the zoom goes on the right, which becomes
     * active; below 2 the zoom goes on the left and "2x" stays on the right. For example 3.5 gives
     * 1x / 3.5x, and 0.6 gives 0.6x / 2x.
     */
    public void setZoom(float zoom) {
        if (zoom >= 2f) {
            zoomValues.set(0, 1f);
            zoomValues.set(1, zoom);
            leftActive = false;

        } else {
            leftActive = true;
            zoomValues.set(0, zoom);
            zoomValues.set(1, 2f);

        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The active circle's radius is half the diameter and the inactive one's is diameter /
        // 2.5, so the inactive circle is drawn at 80% size.
        super.onDraw(canvas);
        //左半圆背景
        canvas.drawCircle(leftRect.centerX(), leftRect.centerY(), circleDiameter / (leftActive ? 2f : 2.5f), circlePaint);
        //右半圆背景
        canvas.drawCircle(rightRect.centerX(), rightRect.centerY(), circleDiameter / (leftActive ? 2.5f : 2f), circlePaint);

        //左边文本
        drawZoomText(canvas, leftActive, formatZoom(zoomValues.get(0)), leftRect);

        //右边文本
        drawZoomText(canvas, !leftActive, formatZoom(zoomValues.get(1)), rightRect);

    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The rectangles are recomputed only when the bounds change, so they always match the last
        // layout.
        if (changed) {
            updateRects();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press clears the previous hold flag and any pending task before starting a
                // fresh 800 ms timer.
                longPressed = false;
                removeCallbacks(longPressTask);
                postDelayed(longPressTask, 800);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so a cancelled gesture can still fire a tap or a side
                // change.
                removeCallbacks(longPressTask);
                if (!longPressed) {
                    // Any point outside leftRect, including the gap between the circles, counts as
                    // the right side.
                    boolean touchLeft = leftRect.contains((int) event.getX(), (int) event.getY());
                    // Tapping the side that is already active reports onSideTapped; tapping the
                    // other side switches leftActive, redraws and reports the new side.
                    if (touchLeft == leftActive) {
                        callback.onSideTapped();
                        Utils.vibrateTick(getContext());
                    } else {
                        leftActive = touchLeft;
                        invalidate();
                        callback.onSideChanged(leftActive);
                    }
                }
                return true;
        }
        // Other actions such as MOVE fall through to View's default handling.
        return super.onTouchEvent(event);
    }

    public interface Callback {

        void onSideTapped();

        void onSideChanged(boolean leftActive);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
