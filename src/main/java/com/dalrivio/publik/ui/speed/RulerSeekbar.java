/*
 * A horizontal speed picker that draws a ruler of ticks with labels under it and a draggable thumb
 * bitmap. The thumb's position maps to a speed from a stepped list. Positions run linearly from 0
 * to max across the track, and each step value sits at an evenly spaced point. valueToPosition and
 * positionToValue interpolate linearly between neighbouring steps. onLayout builds the track and
 * tick rectangles that onDraw reads. Touches pass through a GestureDetector, which moves thumbX,
 * recomputes value and reports speeds to OnSeekListener as start, seek and end.
 */
package com.dalrivio.publik.ui.speed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Desc:尺子刻度和seekbar的组合
 */

public class RulerSeekbar extends View {

    /**
     * Tick intervals between two neighbouring steps. onLayout and onDraw choose major ticks with a
     * literal 10, so major ticks line up with step points only while this stays 10.
     */
    public final int ticksPerStep = 10;

    public final ArrayList<RectF> ticks = new ArrayList<>();

    public final RectF trackRect = new RectF();

    public final RectF guideLine = new RectF();

    public final Paint tickPaint = new Paint();

    public final Paint thumbPaint = new Paint();

    public final Paint textPaint = new TextPaint();

    /**
     * Step speeds, which must be ascending for the interpolation loops. setValueList keeps at
     * least two entries.
     */
    public final ArrayList<Float> valueList = new ArrayList<>();

    /**
     * Positions span 0 to max across the track width.
     */
    public int max = 100;

    /**
     * Holds a track position in 0..max, not a speed; getValue converts it.
     */
    public float value;

    public final GestureDetector gestureDetector;

    public OnSeekListener onSeekListener;

    public boolean touching = false;

    /**
     * -1 means not yet placed, and onLayout then centres the thumb.
     */
    public float thumbX = -1;

    /**
     * Set once setValue has run, so onLayout places the thumb from value.
     */
    private boolean valueSet = false;

    public final Rect textBounds = new Rect();

    public final int tickWidth = CoreUtils.dpToPixel(1.5f);
    public final int trackTop = CoreUtils.dpToPixel(10f);
    public final int barHeight = CoreUtils.dpToPixel(14f);
    public final int horizontalPadding = CoreUtils.dpToPixel(8f);
    public final PaintFlagsDrawFilter drawFilter;
    public Bitmap thumbBitmap;

    public RulerSeekbar(Context context) {
        this(context, null, 0);
    }

    public RulerSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(getResources().getColor(R.color.ruler_background_color));
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setColor(getResources().getColor(R.color.vepub_ruler_text_color));
        textPaint.setTextSize(CoreUtils.dpToPixel(14f));
        gestureDetector = new GestureDetector(context, new pressGestureListener());
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Five default steps, which the hard-coded labels in onDraw match by index.
        valueList.add(0.25f);
        valueList.add(0.5f);
        valueList.add(1f);
        valueList.add(2f);
        valueList.add(4f);

       thumbBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_drag_ball);
    }

    public float getValue() {
        return positionToValue(value);
    }

    public void setValue(float value) {
        this.value = valueToPosition(value);
        valueSet = true;
        // trackRect is filled in onLayout, so onLayout places the thumb again from value.
        thumbX = trackRect.left + trackRect.width() * this.value / max;
        invalidate();
    }

    /**
     * With five steps and max 100, distance is 25. For value 1.5, the loop stops at index 3 (step
     * 2, previous step 1) and gives 2*25 + 0.5*25 = 62.5. A value below the first step gives a
     * negative position, and a value above the last step falls through to 0.
     */
    public final float valueToPosition(float value) {
        float distance = max * 1f / (valueList.size() - 1); // 阶梯距离
        Float pre = valueList.get(0);
        int size = valueList.size();
        for (int index = 1; index < size; index++) {
            Float curv = valueList.get(index);
            if (value <= curv) {
                return (index - 1) * distance + ((value - pre) / (curv - pre)) * distance;
            }
            pre = curv;
        }
        return 0;
    }

    /**
     * Reverses valueToPosition: position 62.5 stops at index 3 and gives 1 + (12.5/25)*(2-1) =
     * 1.5. A position past max leaves realVal at 1 before clamping, and the result is clamped to
     * the first and last steps.
     */
    public final float positionToValue(float position) {
        float distance = max * 1f / (valueList.size() - 1); // 阶梯距离
        float realVal = 1;
        int size = valueList.size();
        for (int index = 1; index < size; index++) {
            if (position <= distance * index) {
                Float pre = valueList.get(index - 1);
                realVal = pre + ((position - distance * (index - 1)) / distance) * (valueList.get(index) - pre);
                break;
            }
        }
        realVal = Math.max(valueList.get(0), realVal);
        realVal = Math.min(realVal, valueList.get(valueList.size() - 1));
        // Step values are returned as they are; anything else is rounded half up to one decimal place.
        if (valueList.contains(realVal)) {
            return realVal;
        }
        return new BigDecimal(realVal).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(); // 结果转换为浮点型
    }

    /**
     * A null list or a list with one entry is ignored. requestLayout makes onLayout rebuild the
     * ticks for the new step count.
     */
    public void setValueList(ArrayList<Float> valueList) {
        if (valueList != null && valueList.size() > 1) {
            this.valueList.clear();
            this.valueList.addAll(valueList);
            requestLayout();
        }
    }

    /**
     * Does not relayout or move the thumb, so value stays a position on the old scale.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setOnSeekListener(OnSeekListener onSeekListener) {
        this.onSeekListener = onSeekListener;
    }

    /**
     * Clamps and converts the final thumbX, clears touching, then reports the speed.
     */
    public final void endSeek() {
        computeValueFromThumb();
        touching = false;
        if (onSeekListener != null) {
            onSeekListener.onSeekEnd(positionToValue(value));
        }
    }

    public class pressGestureListener extends GestureDetector.SimpleOnGestureListener {
        private pressGestureListener() {
        }

        /**
         * Starts a seek by jumping the thumb straight to the touch point.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            touching = true;
            thumbX = e.getX();
            computeValueFromThumb();
            invalidate();

            if (onSeekListener != null) {
                onSeekListener.onSeekStart(positionToValue(value));
            }
            return true;
        }

        /**
         * A fling arrives on ACTION_UP. endSeek clears touching here, so onTouchEvent does not
         * report the end a second time.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            endSeek();
            return true;
        }

        /**
         * A tap also ends the seek. Because touching is cleared first, onSeekEnd fires only once
         * for the gesture.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            thumbX = e.getX();
            endSeek();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            thumbX = e2.getX();
            computeValueFromThumb();
            if (onSeekListener != null) {
                onSeekListener.onSeek(positionToValue(value));
            }
            return true;
        }
    }

    /**
     * Clamps thumbX to the track's horizontal extent. Example: width 316 and padding 8 give a
     * track from 8 to 308. thumbX 158 gives 100*150/300 = 50, which is speed 1 with the default
     * steps.
     */
    public final void computeValueFromThumb() {
        thumbX = Math.max(Math.min(thumbX, getWidth() - horizontalPadding), horizontalPadding);
        value = max * (thumbX - trackRect.left) / trackRect.width();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        for (int i = 0; i < ticks.size(); i++) {
            RectF rectF = ticks.get(i);
            // Every tenth tick is a step point and is drawn in a different colour.
            if (i % 10 == 0) {
                tickPaint.setColor(getResources().getColor(R.color.pad_btn_text_color));
            } else {
                tickPaint.setColor(getResources().getColor(R.color.pad_dark_grey));
            }
            canvas.drawRect(rectF, tickPaint);
        }
        int size = valueList.size();
        // Labels are picked by index, and any index past 4 repeats "1/4".
        for (int i = 0; i < size; i++) {
            String text;
            if (i == 0) {
                text = "1/4";
            } else if (i == 1) {
                text = "1/2";
            } else if (i == 2) {
                text = "1x";
            } else if (i == 3) {
                text = "2x";
            } else if (i == 4) {
                text = "4x";
            } else {
                text = "1/4";
            }
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // This local max is the label's x position, centred under its step's major tick and
            // clamped at 0. The last label is pulled left so it fits inside the view.
            float max = Math.max(ticks.get(ticksPerStep * i).centerX() - textBounds.centerX(), 0);
            if (i == size - 1 && max + textBounds.right > getWidth()) {
                max = getWidth() - textBounds.right;
            }

            // Baseline is 40dp below the track's centre, shifted by the text's bounds so the text
            // sits centred on that line.
            canvas.drawText(text, max, trackRect.centerY() + CoreUtils.dpToPixel(40) + textBounds.centerY(), textPaint);
        }

        // Centres the thumb bitmap on thumbX and on the track's vertical centre, using the bitmap
        // width for both offsets.
        canvas.drawBitmap(thumbBitmap,thumbX - thumbBitmap.getWidth()/2,trackRect.centerY()- thumbBitmap.getWidth()/2,thumbPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The track is inset by the padding on each side and spans from trackTop to twice
        // trackTop.
        trackRect.set(horizontalPadding, trackTop, getWidth() - horizontalPadding, trackTop * 2);

        ticks.clear();

        // Defaults give (5-1)*10+1 = 41 ticks, one more than the number of intervals.
        int size = (valueList.size() - 1) * ticksPerStep + 1;
        float left0 = horizontalPadding;
        // Spaces the ticks so the last tick's right edge lands at width minus padding.
        float spacing = (getWidth() - tickWidth - horizontalPadding * 2) * 1f / (size - 1);
        for (int i = 0; i < size; i++) {
            float top0 = trackRect.top;
            float top1;
            float top2;

            // Major ticks are barHeight tall and centred vertically on a point just above the
            // track. Minor ticks run from trackRect.top to twice trackTop, filling the track.
            if (i % 10 == 0) {
                top1 = trackTop - (barHeight - trackTop) / 2;
                top2 = top1 + barHeight;
            } else {
                top1 = trackRect.top;
                top2 = top0 + top1;
            }
            ticks.add(new RectF(left0, top1, left0 + tickWidth, top2));
            left0 += spacing;
        }

        float center = (getHeight() - barHeight) / 2f + trackRect.top;
        guideLine.set(trackRect.left, center, trackRect.right, center);

        // Once setValue has run, the thumb is rebuilt from value now that trackRect has its real
        // size. Otherwise a thumbX set by touch is kept.
        if (thumbX == -1) {
            thumbX = getWidth() / 2f;
        } else if (valueSet) {
            thumbX = trackRect.left + trackRect.width() * value / max;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so that tap and fling can end the seek. The ACTION_UP/CANCEL
        // branch then ends a drag that finished without either of them. Returning true keeps the
        // whole gesture stream coming to this view.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (touching) {
                thumbX = event.getX();
                endSeek();
            }
        }
        invalidate();
        return true;
    }

    /**
     * Every callback receives a speed from positionToValue, not a track position.
     */
    public interface OnSeekListener {
        void onSeekStart(float value);

        void onSeek(float value);

        void onSeekEnd(float value);
    }
}
