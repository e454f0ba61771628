/*
 * Draws a horizontal track of evenly spaced ticks with draggable segments (Items) whose min and
 * max are values on a 0..duration scale. onLayout builds the tick rectangles, onDraw paints the
 * base track and segments, then repaints everything left of progressX in the highlight colour.
 * Touch handling picks the nearest segment edge on down, clamps it while moving so segments keep
 * minGap from each other and from their own other end, and reports values to rangeListener.
 * setDuration must be given a positive value and the listener set before the view is touched,
 * since conversions divide by duration and touch handling calls the listener unconditionally.
 */
package com.pelvovik.demo.slowmotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 变速调整轨道
 */
public class SlowAdjustView extends RangSeekBarBase {

    /**
     * Width in pixels of every tick and every segment edge bar.
     */
    public final int lineWidth = 3;
    public Paint paint;
    public int backgroundColor;
    public int highlightColor;
    public List<Rect> tickRects;
    /**
     * Upper end of the value scale; valueToPixel maps 0..duration onto the track between the
     * paddings.
     */
    public int duration;
    /**
     * Pixel x of the playback position; ticks and edges whose left side is less than this are
     * drawn in the highlight colour.
     */
    public int progressX;
    public float trackWidth;
    /**
     * Pixel distance between ticks: trackWidth divided by 80.
     */
    public float stepWidth;
    /**
     * 0 means no handle is grabbed, 1 means the min edge of selectedItem and 2 means its max edge.
     */
    public int touchMode;
    public int centerY;
    /**
     * Horizontal inset at both ends of the track; it also sets tick heights, edge heights and the
     * touch hit zone.
     */
    public int padding = CoreUtils.dpToPixel(5f);
    /**
     * Half the height of a segment edge bar, set to 1.3 times padding in onLayout.
     */
    public int thumbRadius;

    /**
     * Kept sorted by ascending min by addItem, so neighbours in the list are neighbours on the
     * track.
     */
    public List<Item> mItems = new ArrayList<>();

    public SlowAdjustView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        tickRects = new ArrayList<>();
        initPaints();
    }

    public SlowAdjustView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs);
        tickRects = new ArrayList<>();
        initPaints();
    }

    /**
     * Same value as trackWidth, but computed from the current width rather than from the value
     * cached at layout.
     */
    private double getSeekbarWith() {
        return getWidth() - padding * 2f;
    }

    /**
     * Segment whose edge is being dragged; its edges are drawn red in the base pass and it is
     * cleared on touch up or cancel.
     */
    public Item selectedItem;
    public OnRangeSeekBarChangeListener rangeListener;

    /**
     * Appends the item, then re-sorts by min. Collections.sort is stable, so items with equal min
     * keep their insertion order. getPrevItemMax and getNextItemMin rely on this order.
     */
    public void addItem(Item item) {
        mItems.add(item);
        Collections.sort(this.mItems, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                if (lhs.min > rhs.min) {
                    return 1;
                }
                if (lhs.min == rhs.min) {
                    return 0;
                }
                return -1;
            }
        });

        Objects.toString(mItems);

        invalidate();
    }

    /**
     * Painting order matters: white even-index ticks, white segment detail, then the highlight
     * pass over ticks and segment parts left of progressX, so played parts cover the base colours.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);
        for (int i = 0; i < tickRects.size(); i++) {
            if (i % 2 == 1) {
                continue;
            }
            canvas.drawRect(tickRects.get(i), paint);
        }

        drawItems(canvas);

        paint.setColor(highlightColor);
        for (int i = 0; i < tickRects.size(); i++) {
            if (i % 2 == 1) {
                continue;
            }
            Rect rect = tickRects.get(i);
            if (rect.left < progressX) {
                canvas.drawRect(rect, paint);
            }
        }

        drawClippedItems(canvas, progressX);
    }

    /**
     * Redraws every tick, odd-index ones included, that lies between the previous segment's end
     * and this segment's start, or between this segment's end and the next one's start. Gaps
     * between segments therefore look denser than the inside of a segment, which keeps only the
     * even ticks drawn in onDraw. It then draws the two edge bars 2*thumbRadius tall. With padding
     * 10 and clipped false, gap ticks reach 5 px above and below centerY; with clipped true they
     * reach 8 px.
     */
    public final void drawItem(Canvas canvas, Item item, int prevMax, int nextMin, boolean clipped) {
        int tickSize = tickRects.size();
        Rect bounds = new Rect();
        int handleMin = valueToPixel(item.min);
        int handleMax = valueToPixel(item.max);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < tickSize; i++) {
            Rect tickRect = tickRects.get(i);
            int tickLeft = tickRect.left;
            // For the first item prevMax is the pixel of value 0, which is padding, so the gap
            // runs from the track start; for the last item the trailing gap ends at the pixel of
            // duration.
            if (prevMax <= tickLeft && tickLeft <= handleMin) {
                int offset = (int) (padding * (clipped ? 0.8 : 0.5));
                bounds.set(tickLeft, centerY - offset, tickLeft + lineWidth, centerY + offset);
                canvas.drawRect(bounds, paint);
            } else if (tickRect.right <= nextMin && tickLeft >= handleMax) {
                int offset = (int) (padding * (clipped ? 0.8 : 0.5));
                bounds.set(tickLeft, centerY - offset, tickLeft + lineWidth, centerY + offset);
                canvas.drawRect(bounds, paint);
            }
        }

        // Items are matched by uId, not by reference.
        if (selectedItem != null && selectedItem.uId == item.uId) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.WHITE);
        }

        //绘制分段的左右边缘
        bounds.set(handleMin, centerY - thumbRadius, handleMin + lineWidth, centerY + thumbRadius);
        canvas.drawRect(bounds, paint);
        bounds.set(handleMax, centerY - thumbRadius, handleMax + lineWidth, centerY + thumbRadius);
        canvas.drawRect(bounds, paint);
    }

    /**
     * Same geometry as drawItem, but in the highlight colour, and each rectangle is drawn only
     * when its left edge is less than progress. This colours the played portion of gap ticks and
     * edges.
     */
    public final void drawClippedItem(Canvas canvas, Item item, int prevMax, int nextMin, boolean clipped, int progress) {
        int tickSize = tickRects.size();
        Rect bounds = new Rect();
        int handleMin = valueToPixel(item.min);
        int handleMax = valueToPixel(item.max);
        paint.setColor(highlightColor);
        for (int i = 0; i < tickSize; i++) {
            Rect tickRect = tickRects.get(i);
            int tickLeft = tickRect.left;
            if (prevMax <= tickLeft && tickLeft <= handleMin) {
                int offset = (int) (padding * (clipped ? 0.8 : 0.5));
                bounds.set(tickLeft, centerY - offset, tickLeft + lineWidth, centerY + offset);
                if (bounds.left < progress) {
                    canvas.drawRect(bounds, paint);
                }
            } else if (tickRect.right <= nextMin && tickLeft >= handleMax) {
                int offset = (int) (padding * (clipped ? 0.8 : 0.5));
                bounds.set(tickLeft, centerY - offset, tickLeft + lineWidth, centerY + offset);
                if (bounds.left < progress) {
                    canvas.drawRect(bounds, paint);
                }
            }
        }

        // Both branches choose the highlight colour, so a selected edge is no longer red once it
        // lies left of progress.
        if (selectedItem != null && selectedItem.uId == item.uId) {
            paint.setColor(highlightColor);
        } else {
            paint.setColor(highlightColor);
        }

        //绘制分段的左右边缘
        bounds.set(handleMin, centerY - thumbRadius, handleMin + lineWidth, centerY + thumbRadius);
        if (bounds.left < progress) {
            canvas.drawRect(bounds, paint);
        }
        bounds.set(handleMax, centerY - thumbRadius, handleMax + lineWidth, centerY + thumbRadius);
        if (bounds.left < progress) {
            canvas.drawRect(bounds, paint);
        }
    }

    /**
     * Each item's neighbour bounds are found by a linear uId search, so a full pass costs time
     * quadratic in the number of items.
     */
    public final void drawItems(Canvas canvas) {
        for (int i = 0, size = mItems.size(); i < size; i++) {
            Item item = mItems.get(i);

            drawItem(canvas, item, getPrevItemX(item.uId), getNextItemX(item.uId), false);
        }
    }

    public final void drawClippedItems(Canvas canvas, int progress) {
        for (int i = 0, size = mItems.size(); i < size; i++) {
            Item item = mItems.get(i);
            drawClippedItem(canvas, item, getPrevItemX(item.uId), getNextItemX(item.uId), false, progress);
        }
    }

    /**
     * Tests items in sorted order and, within each item, the min edge before the max edge; the
     * first hit wins and becomes selectedItem. With padding 10, an edge at pixel 300 is hit for
     * any x between 280 and 320, not including the ends. On a miss it returns 0 and leaves
     * selectedItem unchanged.
     */
    public final int findTouchedHandle(float x) {
        for (int i = 0, size = mItems.size(); i < size; i++) {
            Item item = mItems.get(i);

            if (isNear(x, valueToPixel(item.min))) {
                selectedItem = item;
                return 1;
            } else if (isNear(x, valueToPixel(item.max))) {
                selectedItem = item;
                return 2;
            }
        }

        return 0;
    }

    public final int getPrevItemX(int uId) {
        int itemMax = getPrevItemMax(uId);
        return valueToPixel(itemMax);
    }

    public final int getNextItemX(int uId) {
        int itemMin = getNextItemMin(uId);
        return valueToPixel(itemMin);
    }

    /**
     * Returns 0 for the first item or for a uId not in the list, so the first segment is bounded
     * by the track start.
     */
    public final int getPrevItemMax(int uId) {
        int count = mItems.size();
        int itemIndex = -1;
        for (int i = 0; i < count; i++) {
            Item cur = mItems.get(i);
            if (cur.uId == uId) {
                itemIndex = i;
                break;
            }
        }

        if (itemIndex > 0) {
            Item prev = mItems.get(itemIndex - 1);
            return prev.max;
        }

        return 0;
    }

    /**
     * Returns duration for the last item, so the last segment is bounded by the track end. An
     * unknown uId leaves the index at -1, so a non-empty list then gives the first item's min.
     */
    public final int getNextItemMin(int uId) {
        int count = mItems.size();
        int itemIndex = -1;
        for (int i = 0; i < count; i++) {
            Item cur = mItems.get(i);
            if (cur.uId == uId) {
                itemIndex = i;
                break;
            }
        }

        if (itemIndex < mItems.size() - 1) {
            Item next = mItems.get(itemIndex + 1);
            return next.min;
        }

        return duration;
    }

    /**
     * Inverse of valueToPixel: with padding 10, width 820 and duration 8000, x = 410 gives (400 /
     * 800) * 8000 = 4000. Values are not clamped, so x inside the left padding gives a negative
     * result.
     */
    public final int pixelToValue(float x) {
        return (int) (((x - padding) * 1.0f / getSeekbarWith()) * this.duration);
    }

    /**
     * With padding 10, trackWidth 800 and duration 8000, value 4000 maps to 10 + 400 = 410. Before
     * the first layout trackWidth is 0, so every value maps to padding.
     */
    public final int valueToPixel(int value) {
        return (int) (padding + (trackWidth * value * 1.0f / this.duration));
    }

    public final void initPaints() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        backgroundColor = Color.parseColor("#313131");
        highlightColor = Color.parseColor("#ffd500");
    }

    /**
     * Both bounds are exclusive, giving a hit zone 4*padding wide centred on the pixel.
     */
    public final boolean isNear(float x, int pixel) {
        return x > pixel - padding * 2 && x < pixel + padding * 2;
    }

    /**
     * Rebuilds the tick list on every layout, so the tick count stays fixed at 81 while spacing
     * follows the width.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        tickRects.clear();
        trackWidth = getWidth() - padding * 2f;
        int ticks = 80;
        stepWidth = trackWidth / ticks;
        float x = padding;
        centerY = getHeight() / 2;
        // The loop runs 81 times because i goes from 0 to 80 inclusive. With trackWidth 800 and
        // padding 10, ticks start at x = 10, 20, ..., 810, so the last tick sits at the track end.
        // Each tick is lineWidth wide and extends padding/2 above and below centerY, using integer
        // division.
        for (int i = 0, j = ticks; i <= j; i++) {
            tickRects.add(new Rect((int) x, centerY - padding / 2, (int) (x + lineWidth), centerY + padding / 2));
            x += stepWidth;
        }

        thumbRadius = (int) (padding * 1.3f);
    }

    /**
     * Minimum distance in value units between a segment's two ends, and between a segment and its
     * neighbours; dragging keeps these distances.
     */
    public final int minGap = 500;

    /**
     * Consumes every event by returning true. Values are reported while dragging through
     * rangeSeekBarValuesChanging, and the final min and max are reported on up or cancel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchMode = findTouchedHandle(event.getX());
                // Called even when no handle was hit, with mode 0.
                rangeListener.beginTouch(touchMode);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Final values are reported only if a handle was actually grabbed; selection is
                // cleared either way.
                if (touchMode == 1 || touchMode == 2) {
                    rangeListener.rangeSeekBarValuesChanged(selectedItem.min, selectedItem.max, 0);
                }
                selectedItem = null;
                touchMode = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (1 == touchMode) {
                    if (selectedItem != null) {
                        // The new min is clamped to [prevMax + minGap, max - minGap], and the
                        // lower bound wins if the range is empty. With prevMax 1000, max 5000 and
                        // a drag to value 800, the min becomes max(1500, min(4500, 800)) = 1500. A
                        // first segment can never start below minGap.
                        int prevMax = getPrevItemMax(selectedItem.uId);
                        int curMin = pixelToValue(event.getX());//当前事件所在的坐标对应的时间
                        //限制分段两端之间及与相邻分段之间至少相隔最小差值
                        selectedItem.min = Math.max(prevMax + minGap, Math.min(selectedItem.max - minGap, curMin));
                        rangeListener.rangeSeekBarValuesChanging(selectedItem.min);
                    }
                } else if (2 == touchMode) {
                    if (selectedItem != null) {
                        // The new max is clamped to [min + minGap, nextMin - minGap], and the
                        // lower bound wins if the range is empty. For the last segment nextMin is
                        // duration, so the max stays at least minGap below the end.
                        int nextMin = getNextItemMin(selectedItem.uId);
                        int curMax = pixelToValue(event.getX());
                        selectedItem.max = Math.max(selectedItem.min + minGap, Math.min(nextMin - minGap, curMax));
                        rangeListener.rangeSeekBarValuesChanging(selectedItem.max);
                    }
                }
                // Redraws on every move, even when no handle is grabbed.
                invalidate();
                break;
        }

        return true;
    }

    /**
     * Returns the segment with the smallest min; throws IndexOutOfBoundsException when no item has
     * been added.
     */
    public Item getItem() {
        return mItems.get(0);
    }

    /**
     * Returns the live list, so items added through it skip the sort that addItem performs.
     */
    public List<Item> getItems() {
        return mItems;
    }

    /**
     * A segment on the track: min and max are values on the 0..duration scale, and uId is how
     * drawing, hit testing and neighbour lookups identify it.
     */
    public static class Item {
        public int min;
        public int max;
        public int uId;

        public Item(int uId, int min, int max) {
            this.uId = uId;
            this.min = min;
            this.max = max;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "min=" + min +
                    ", max=" + max +
                    ", uId=" + uId +
                    '}';
        }
    }

    /**
     * The factor is a fraction of duration: 0.25 with duration 8000 gives value 2000, which
     * becomes pixel 10 + 200 = 210 with padding 10 and trackWidth 800. postInvalidate allows calls
     * from a non-UI thread.
     */
    public void setProgressFactor(float factor) {
        this.progressX = valueToPixel((int) (factor * getDuration()));
        this.postInvalidate();
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Does not redraw; existing item values are kept as they are and re-projected on the next
     * draw.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOnRangSeekBarChangeListener(OnRangeSeekBarChangeListener rangListener) {
        this.rangeListener = rangListener;
    }
}
