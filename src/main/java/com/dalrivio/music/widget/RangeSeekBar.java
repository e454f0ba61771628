/*
 * Draws a horizontal track with two round handles marking a span of a track in milliseconds, and
 * lets the user drag them. valueToX and xToValue convert between values and pixels, keeping one
 * handle radius free at each end so the circles stay inside the view. A touch-down picks the
 * handle, moveHandle moves it on down, move and up, keeps left at or below right, and reports each
 * change, with start and stop callbacks around the gesture. setDuration and setHandleValue clamp
 * and redraw without calling the listener.
 */
package com.dalrivio.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two handles that select a range of a track, in milliseconds from 0 to the duration.
 */
public class RangeSeekBar extends View {
    /**
     * These values are what draggingHandle holds and what the listener's start and stop callbacks
     * receive.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public interface OnRangeSeekBarChangeListener {
        void onRangeChanged(RangeSeekBar bar, int leftValue, int rightValue);

        /** which: LEFT or RIGHT, the handle being dragged. */
        void onStartTrackingTouch(int which);

        void onStopTrackingTouch(int which);
    }

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The value scale: both handle values lie in 0..duration, and 0 turns off touch.
     */
    public int duration;
    public int leftValue;
    public int rightValue;
    /** Whether the right handle can be dragged; the left one always can. */
    public boolean rightTouchable;
    /**
     * -1 while no drag is in progress, and moveHandle then does nothing.
     */
    public int draggingHandle = -1;
    public OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.GRAY);
        rangePaint.setColor(Color.rgb(0xFF, 0xA0, 0x00));
        handlePaint.setColor(Color.WHITE);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Re-applies the current handle values so they are clamped into the new range.
     */
    public void setDuration(int duration) {
        this.duration = Math.max(0, duration);
        setHandleValue(leftValue, rightValue);
    }

    /**
     * A negative right value stands for the end of the track.
     */
    public void setHandleValue(int left, int right) {
        // The right value is set first so the left one can be clamped against it. For example,
        // with duration 60000, (70000, -1) gives right 60000 and left 60000.
        rightValue = right < 0 ? duration : Math.min(right, duration);
        leftValue = Math.max(0, Math.min(left, rightValue));
        invalidate();
    }

    public int getLeftValue() {
        return leftValue;
    }

    public int getRightValue() {
        return rightValue;
    }

    /**
     * The radius is a quarter of the height, so a handle's diameter is half the view's height.
     */
    public float handleRadius() {
        return getHeight() / 4f;
    }

    /**
     * Example: height 40 gives r = 10, and width 220 leaves 200 px of travel, so value 15000 of
     * 60000 maps to 10 + 50 = 60. With no duration, every value sits at the left margin.
     */
    public float valueToX(int value) {
        float r = handleRadius();
        float width = getWidth() - 2 * r;
        return duration <= 0 ? r : r + width * value / duration;
    }

    /**
     * Inverse of valueToX. A touch outside the margins clamps to 0 or duration. With the numbers
     * above, x = 110 gives fraction 0.5 and a value of 30000.
     */
    public int xToValue(float x) {
        float r = handleRadius();
        float width = getWidth() - 2 * r;
        if (width <= 0 || duration <= 0) {
            return 0;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - r) / width));
        return Math.round(fraction * duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = handleRadius();
        float left = valueToX(leftValue);
        float right = valueToX(rightValue);
        // Paint order matters: the thin track first, then the thicker selected span over it, then
        // the handles on top.
        canvas.drawRect(r, cy - 2, getWidth() - r, cy + 2, trackPaint);
        canvas.drawRect(left, cy - 3, right, cy + 3, rangePaint);
        canvas.drawCircle(left, cy, r, handlePaint);
        canvas.drawCircle(right, cy, r, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming the event lets the gesture go elsewhere when there is nothing to select.
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingHandle = LEFT;
                // Picks the right handle when it is nearer to the touch. When both handles sit on
                // the same value the distances are equal, so a touch to the right of them also
                // picks it; otherwise the left handle, which cannot pass the right one, would be
                // stuck.
                if (rightTouchable && (Math.abs(x - valueToX(rightValue)) < Math.abs(x - valueToX(leftValue))
                        || (leftValue == rightValue && x > valueToX(rightValue)))) {
                    draggingHandle = RIGHT;
                }
                // Stops a scrolling parent from taking over the gesture partway through a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(draggingHandle);
                }
                // The handle jumps to the touch point at once, so a tap also moves it.
                moveHandle(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before draggingHandle is cleared; in the other
                // order moveHandle would ignore it.
                moveHandle(x);
                int which = draggingHandle;
                draggingHandle = -1;
                if (listener != null) {
                    listener.onStopTrackingTouch(which);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void moveHandle(float x) {
        if (draggingHandle < 0) {
            return;
        }
        int value = xToValue(x);
        // Each handle is limited by the other, so left never exceeds right.
        if (draggingHandle == LEFT) {
            leftValue = Math.min(value, rightValue);
        } else {
            rightValue = Math.max(value, leftValue);
        }
        invalidate();
        // The listener hears every step of a drag, not just its end.
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue);
        }
    }
}
