/*
 * Draws effect spans as coloured bars over a time range from 0 to duration, outlines the span
 * whose key equals pressKey and draws a thin line at progress. Values and pixels convert through
 * valueToPixel and pixelToValue, which keep d pixels free at each end. A touch becomes a drag once
 * it moves past touchSlop, updating progress and reporting through the range listener. A touch
 * released before that becomes a tap, which is reported through the Callback.
 */
package com.pelvovik.ui.extrangseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects bar of the lite editor: the effects laid over the duration as coloured spans, the
 * pressed one outlined, and the play position. Dragging moves the position; a tap on a span
 * picks its effect, a second tap on the picked one calls onRepeatClick.
 */
public class EffectAdjustView extends RangSeekBarBase {

    /**
     * One effect on the bar: its key, start and end (ms) and colour.
     */
    public static class Item {
        public final int key;
        public final int start;
        public final int end;
        public final int color;

        public Item(int key, int start, int end, int color) {
            this.key = key;
            this.start = start;
            this.end = end;
            this.color = color;
        }
    }

    public interface Callback {
        void checkItem(int key);

        void onRepeatClick();
    }

    /**
     * Own copy of the list passed to setList; list order is draw order, with the last item on top.
     */
    private final List<Item> items = new ArrayList<>();
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF itemRect = new RectF();
    /**
     * 6 dp; horizontal travel beyond this turns a touch into a drag.
     */
    private final int touchSlop;
    private OnRangeSeekBarChangeListener listener;
    private Callback callback;
    private int duration;
    private int progress;
    /**
     * Key of the outlined span; onTap compares against it to recognise a repeat tap.
     */
    private int pressKey = -1;
    private float downX;
    private boolean dragging;

    public EffectAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        d = (int) (12 * density);
        touchSlop = (int) (6 * density);
        pressPaint.setStyle(Paint.Style.STROKE);
        pressPaint.setStrokeWidth(2 * density);
        pressPaint.setColor(Color.WHITE);
        progressPaint.setColor(Color.WHITE);
    }

    public void setOnRangSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDuration(int duration) {
        this.duration = Math.max(0, duration);
        invalidate();
    }

    public int getDuration() {
        return duration;
    }

    public void setProgress(int progress) {
        // Clamped into 0 to duration, so setDuration must come first; a progress set before a
        // larger duration stays cut down.
        this.progress = Math.max(0, Math.min(progress, duration));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setList(List<Item> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        invalidate();
    }

    /**
     * Outlines the effect with this key; -1 for none.
     */
    public void setPress(int key) {
        pressKey = key;
        invalidate();
    }

    private float valueToPixel(int value) {
        // Example: with width 1000, d 24 and duration 10000, value 2500 lands at 24 + 952 × 0.25 =
        // 262; with no duration every value lands at d.
        return duration <= 0 ? d : d + (getWidth() - 2f * d) * value / duration;
    }

    private int pixelToValue(float x) {
        float width = getWidth() - 2f * d;
        if (width <= 0 || duration <= 0) {
            return 0;
        }
        // Inverse of valueToPixel, clamped so touches beyond the ends give 0 or duration, and
        // truncated to whole milliseconds.
        return (int) Math.max(0, Math.min(duration, (x - d) / width * duration));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getHeight() * 0.2f, bottom = getHeight() * 0.8f;
        Item pressed = null;
        for (Item item : items) {
            itemPaint.setColor(item.color);
            itemRect.set(valueToPixel(item.start), top, valueToPixel(item.end), bottom);
            canvas.drawRect(itemRect, itemPaint);
            if (item.key == pressKey) {
                pressed = item;
            }
        }
        // The outline is drawn after every span so no later span covers it; if several spans share
        // pressKey, the last one is outlined.
        if (pressed != null) {
            itemRect.set(valueToPixel(pressed.start), top, valueToPixel(pressed.end), bottom);
            canvas.drawRect(itemRect, pressPaint);
        }
        float x = valueToPixel(progress);
        // Half the line width is 1 dp, so the line is 2 dp wide and centred on progress.
        float half = getResources().getDisplayMetrics().density;
        canvas.drawRect(x - half, 0, x + half, getHeight(), progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                // Returning false refuses the gesture, so this view gets none of its later events.
                if (listener != null && !listener.beginTouch(1)) {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, dragging stays on even if the finger comes back.
                if (dragging || Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    setProgress(pixelToValue(event.getX()));
                    if (listener != null) {
                        listener.rangeSeekBarValuesChanging(progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (listener != null) {
                        listener.rangeSeekBarValuesChanged(0, duration, progress);
                    }
                } else {
                    // A touch released without passing the slop is a tap at its release point.
                    onTap(pixelToValue(event.getX()));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * The last drawn (topmost) span under value is picked.
     */
    private void onTap(int value) {
        if (callback == null) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            // Both ends are inclusive, so at a shared boundary the later span wins; a tap on no
            // span does nothing.
            if (item.start <= value && value <= item.end) {
                if (item.key == pressKey) {
                    callback.onRepeatClick();
                } else {
                    callback.checkItem(item.key);
                }
                return;
            }
        }
    }
}
