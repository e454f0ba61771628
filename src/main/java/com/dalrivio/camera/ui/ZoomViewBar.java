/*
 * Draws a horizontal zoom ruler of evenly spaced ticks, a triangular marker over the tick nearest
 * the touch point, and a row of round labels for the levels 1x, 2x, 3x, 5x and 10x, and turns
 * drags and taps into zoom values. onLayout builds ten ticks per gap between levels. Touches go
 * through a GestureDetector whose listener updates touchX, converts it to progress in 0 to
 * maxValue and reports values through OnSeekListener. Progress maps piecewise linearly onto
 * zoomLevels, with each gap between neighbouring levels taking an equal share of the bar, so
 * positionToValue and valueToPosition undo each other up to rounding. setValue places the marker
 * from a zoom value using the current width.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.common.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义缩放进度条
 */

public class ZoomViewBar extends View {

    public int tickColor;
    public int tickHighlightColor;
    public int indicatorColor;
    public int labelColor;
    public int tickHeight;
    /**
     * Ticks start one tick height below the top edge, leaving room for the marker above them.
     */
    public int tickTop;

    /**
     * Upper end of progress; touch positions map onto 0 to maxValue.
     */
    public int maxValue = 100;
    public final ArrayList<Float> zoomLevels = new ArrayList<>();
    public List<Rect> ticks = new ArrayList<>();
    public Paint linePaint;

    public int horizontalPadding = 0;

    public float circleRadius = 10f;
    /**
     * Centre x of the tick that last vibrated, so a tick vibrates once when the marker reaches it.
     */
    public int lastSnapX;
    public Path indicatorPath = new Path();

    public OnSeekListener seekListener;
    public TextPaint textPaint;
    /**
     * True from onDown until finishSeek; the ACTION_UP branch only finishes a seek that is still
     * open.
     */
    public boolean seeking = false;

    /**
     * A negative value means no marker is drawn until a touch or setValue.
     */
    public float touchX = -1f;
    /**
     * Position along the bar in 0 to maxValue, derived from touchX.
     */
    public float progress;

    /**
     * Set while a gesture is in progress and cleared by resetDraggingTask 100 ms after it ends;
     * onDraw only vibrates while it is true.
     */
    public boolean dragging = false;

    public Runnable resetDraggingTask = () -> dragging = false;

    public final GestureDetector gestureDetector;


    public ZoomViewBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        tickColor = ContextCompat.getColor(context, R.color.transparent_white);
        tickHighlightColor = ContextCompat.getColor(context, R.color.white);
        indicatorColor = ContextCompat.getColor(context, com.dalrivio.music.R.color.vemusic_main_orange);
        labelColor = ContextCompat.getColor(context, R.color.transparent_black80);
        tickHeight = CoreUtils.dpToPixel(15f);
        horizontalPadding = CoreUtils.dpToPixel(5f);
        tickTop = tickHeight;

        gestureDetector = new GestureDetector(context, new pressGestureListener());


        zoomLevels.add(1f);
        zoomLevels.add(2f);
        zoomLevels.add(3f);
        zoomLevels.add(5f);
        zoomLevels.add(10f);

        circleRadius = CoreUtils.dpToPixel(20f);


        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(tickHighlightColor);
        textPaint.setTextSize(getResources().getDimensionPixelSize(com.dalrivio.camera.R.dimen.text_size_15));


    }

    public float getValue() {
        return positionToValue(progress);
    }


    /**
     * Walks the levels to the first one not below value and interpolates inside that gap. With
     * maxValue 100 and five levels each gap is 25, so 4 (halfway between 3 and 5) gives 0.5*25 +
     * 2*25 = 62.5. A value below the first level gives a negative position, and one above the last
     * level leaves the loop without a match and returns 0.
     */
    public final float valueToPosition(float value) {
        float cellSize = 1f * maxValue / (zoomLevels.size() - 1);
        float result = 0f;
        int stepCount = zoomLevels.size();
        float last = zoomLevels.get(0);
        for (int i = 1; i < stepCount; i++) {
            float next = zoomLevels.get(i);
            if (value <= next) {
                float p = (value - last) / (next - last);
                result = p * cellSize + (i - 1) * cellSize;
                break;
            }
            last = next;
        }
        return result;
    }

    /**
     * Finds the gap containing position and interpolates between its two levels, so 62.5 lands in
     * the third gap (50 to 75) and gives 3 + 0.5*(5-3) = 4.0. A position past maxValue matches no
     * gap and keeps the start value 1. The result is then clamped to the first and last levels and
     * rounded half up to one decimal.
     */
    public final float positionToValue(float position) {
        float result = 1f;
        float cellSize = 1f * maxValue / (zoomLevels.size() - 1);
        int stepCount = zoomLevels.size();
        for (int i = 1; i < stepCount; i++) {
            if (position <= i * cellSize) {
                float last = zoomLevels.get(i - 1);
                float next = zoomLevels.get(i);
                float pos = position - (i - 1) * cellSize;
                float factor = pos / cellSize;
                result = factor * (next - last) + last;
                break;
            }
        }

        result = Math.max(zoomLevels.get(0), result);
        result = Math.min(result, zoomLevels.get(zoomLevels.size() - 1));
        //不需要精度太高，保留一位小数
        result = new BigDecimal(result).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return result;
    }


    /**
     * Centres the label "<value>x" horizontally on x and uses the same half-height baseline shift
     * as ZoomView to centre it vertically on y.
     */
    public final void drawLabel(Canvas canvas, int value, int x, int y) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int[] height = PaintUtils.getHeight(textPaint);
        String label = value + "x";
        int width = PaintUtils.getWidth(textPaint, label);
        int baseLineY = (int) (height[0] / 2 - fontMetrics.bottom);
        canvas.drawText(label, x - width / 2, y + baseLineY, textPaint);
    }

    /**
     * Linear scan in which only a strictly closer tick replaces the current one, so a tie keeps
     * the left tick; ticks must already be built by onLayout.
     */
    public final Rect nearestTick(float position) {
        Rect result = ticks.get(0);
        int s = ticks.size();
        for (int i = 1; i < s; i++) {
            Rect t = ticks.get(i);
            if (Math.abs(result.centerX() - position) > Math.abs(t.centerX() - position)) {
                result = t;
            }
        }
        return result;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int s = ticks.size();
        for (int i = 0; i < s; i++) {
            Rect rect = ticks.get(i);
            // Every tenth tick lines up with a zoom level and is drawn in the bright colour.
            if (i % 10 == 0) {
                //对应数字位置，加强颜色
                linePaint.setColor(tickHighlightColor);
            } else {
                linePaint.setColor(tickColor);
            }
            canvas.drawRect(rect, linePaint);
        }

        //绘制指示位置
        float position = touchX;
        if (position >= 0) {
            Rect nearest = nearestTick(position);
            indicatorPath.reset();
            // The marker is a filled triangle 40% of the tick height tall whose two upper corners
            // sit above the tick and whose point sits half the marker height below the tick top.
            int indicatorSize = (int) (tickHeight * 0.4f);
            indicatorPath.moveTo(nearest.left - indicatorSize / 2, nearest.top - indicatorSize);
            indicatorPath.lineTo(nearest.centerX(), nearest.top + indicatorSize * 0.5f);
            indicatorPath.lineTo(nearest.left + indicatorSize / 2, nearest.top - indicatorSize);

            linePaint.setColor(indicatorColor);
            canvas.drawPath(indicatorPath, linePaint);
            // Utils.vibrateTick runs only while dragging, and only when the indicator moves onto a different
            // tick.
            if (dragging && lastSnapX != nearest.centerX()) {
                lastSnapX = nearest.centerX();
                Utils.vibrateTick(getContext());
            }
        }

        linePaint.setColor(labelColor);
        // Each level's circle is anchored to its bright tick at index i*10 and centred three tick
        // heights below the bottom of that tick.
        for (int i = 0; i < zoomLevels.size(); i++) {
            Rect rect = ticks.get(i * 10);
            int x;
            int y = rect.bottom + tickHeight * 3;
            // Circles are pulled inward so the end ones stay inside the bar. With radius 20 the
            // centres sit at left+20, left+10 and left for levels 0 to 2, and at right-10 and
            // right-20 for levels 3 and 4.
            if (i > 2) {
                //数字 直径一半加 1/2 半径偏移
                x = (int) ((int) (rect.right - circleRadius) + circleRadius / 2 * (zoomLevels.size() - 1 - i));
            } else {
                //数字 最后圆心的偏移距离
                x = (int) ((int) (rect.left + circleRadius) - circleRadius / 2 * i);
            }

            canvas.drawCircle(x, y, circleRadius, linePaint);
            drawLabel(canvas, zoomLevels.get(i).intValue(), x, y);

        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The tick list is rebuilt on every layout pass, whether or not the bounds changed.
        ticks.clear();
        // With five levels, last is 40, which gives 41 ticks. The step is fractional, so the
        // ticks spread over the whole span. For example, with width 410 and padding 10, the
        // step is 390/40 = 9.75 and the last tick sits at x=400.
        int last = (zoomLevels.size() - 1) * 10;
        //计算刻度线
        float stepPixel = (getWidth() - horizontalPadding * 2) / (float) last;
        for (int i = 0; i < last + 1; i++) {
            // Rounding places each 2 px wide tick on a whole pixel, so the gaps between ticks can
            // differ by one pixel.
            int x = Math.round(i * stepPixel) + horizontalPadding;
            ticks.add(new Rect(x, tickTop, x + 2, tickTop + tickHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //同时监听手势或者拖拽，设置成进度条一样的效果
        gestureDetector.onTouchEvent(event);

        // The detector has already seen this event, so a tap or fling has already called
        // finishSeek and cleared seeking. That keeps onSeekEnd from being reported a second time
        // here.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(resetDraggingTask);
            postDelayed(resetDraggingTask, 100);
            if (seeking) {
                touchX = event.getX();
                finishSeek();
            }
        }

        // Every event triggers a redraw and is consumed.
        invalidate();
        return true;
    }

    public final void finishSeek() {
        updateValueFromTouch();
        seeking = false;
        if (seekListener != null) {
            seekListener.onSeekEnd(positionToValue(progress));
        }
    }

    public final void updateValueFromTouch() {
        // Clamps touchX to the tick span so that progress stays in 0 to maxValue; with width 410
        // and padding 10, touchX 205 gives 100*195/390 = 50.
        touchX = Math.max(Math.min(touchX, getWidth() - horizontalPadding), horizontalPadding);

        progress = maxValue * (touchX - horizontalPadding) / (getWidth() - horizontalPadding * 2);
    }

    public void setOnSeekListener(OnSeekListener onSeekListener) {
        this.seekListener = onSeekListener;
    }

    /**
     * Inverse of updateValueFromTouch: with width 410 and padding 10, value 2 gives progress 25
     * and touchX 10 + 390*25/100 = 107.5. No listener is notified.
     */
    public void setValue(float value) {
        progress = valueToPosition(value);
        touchX = horizontalPadding + (getWidth() - horizontalPadding * 2) * progress / maxValue;
        invalidate();
    }

    public interface OnSeekListener {
        void onSeek(float value);

        void onSeekStart(float value);

        void onSeekEnd(float value);
    }

    /**
     * Built only by the enclosing view, through its private constructor.
     */
    public class pressGestureListener extends GestureDetector.SimpleOnGestureListener {
        private pressGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A press starts a seek at once: the marker jumps to the finger, and the pending reset
            // is removed so dragging stays true.
            dragging = true;
            removeCallbacks(resetDraggingTask);
            seeking = true;
            touchX = e.getX();
            updateValueFromTouch();
            invalidate();
            if (seekListener != null) {
                seekListener.onSeekStart(positionToValue(progress));
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Ends the seek at the touchX last set by onScroll rather than at e2's position.
            finishSeek();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            dragging = true;
            touchX = e2.getX();
            updateValueFromTouch();
            if (seekListener != null) {
                seekListener.onSeek(positionToValue(progress));
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            removeCallbacks(resetDraggingTask);
            postDelayed(resetDraggingTask, 100);
            touchX = e.getX();
            finishSeek();
            return false;
        }


    }
}
