/*
 * Horizontal strip of 20 fixed slots showing the colors list in order, newest first. Slots past
 * the list's end draw as dashed empty circles. onMeasure and onLayout lay out the slot rectangles.
 * Touches pass a 400 ms debounce into a GestureDetector: onDown places a one-slot-wide indicator
 * at the finger. A tap, fling or finger up ends the drag, and updateSelection picks the matching
 * slot and reports its color to the listener.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * 颜色选择列表
 */
public class TextSelectView extends View {

    public Paint fillPaint = new Paint();
    public Paint strokePaint = new Paint();
    public OnItemCoorListener mOnItemColorListener;
    /**
     * -1 means nothing is selected; getColor must only be called when this is a valid list index.
     */
    public int selectedIndex = -1;
    public final Paint dragPaint = new Paint();
    public final int itemSize = CoreUtils.dpToPixel(32);
    public final int itemPadding = CoreUtils.dpToPixel(6);
    public final int circleDiameter = CoreUtils.dpToPixel(25);
    /**
     * Raw list of boxed Integer colors, cast on every read. It can hold more than 20 entries, but
     * only the first 20 are drawn.
     */
    public ArrayList colors = new ArrayList<>();
    /**
     * Fixed count of 20 slots; it drives both the measured width and the slots that are drawn.
     */
    public Rect[] itemRects = null;
    public PaintFlagsDrawFilter drawFilter;
    public Rect indicatorRect = new Rect();
    /**
     * Set in onLayout to half a slot width; updateSelection widens each slot by this much when
     * matching.
     */
    public int touchSlop;
    public GestureDetector gestureDetector;
    public final RectF itemRect = new RectF();

    public int getColor() {
        return (int) colors.get(selectedIndex);
    }

    public TextSelectView(Context context) {
        this(context, null);
    }

    public TextSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        itemRects = new Rect[20];
        for (int i = 0; i < itemRects.length; i++) {
            itemRects[i] = new Rect();
        }
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(getResources().getColor(R.color.setting_color));
        strokePaint.setPathEffect(new DashPathEffect(new float[]{8f, 8f}, 0));
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        dragPaint.setAntiAlias(true);
        dragPaint.setStyle(Paint.Style.STROKE);
        dragPaint.setStrokeWidth(5);
        dragPaint.setColor(ContextCompat.getColor(context, R.color.color_drag));
        gestureDetector = new GestureDetector(context, new pressGestureListener());
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        for (int i = 0, size = this.itemRects.length; i < size; i++) {
            this.itemRect.set(this.itemRects[i]);
            if (i < colors.size()) {
                // The selected slot is skipped here and drawn last with a ring.
                if (i != selectedIndex) {
                    fillPaint.setColor((int) colors.get(i));
                    canvas.drawCircle(itemRect.centerX(), itemRect.centerY(), circleDiameter / 2f, fillPaint);
                }
            } else {
                canvas.drawCircle(itemRect.centerX(), itemRect.centerY(), circleDiameter / 2f, strokePaint);
            }
        }

        // A selected color of value 0 (fully transparent) is not drawn at all, so that slot stays
        // blank.
        if (selectedIndex >= 0 && selectedIndex < colors.size() && (int) colors.get(selectedIndex) != 0 && selectedIndex < itemRects.length) {
            itemRect.set(itemRects[selectedIndex]);
            dragPaint.setColor((int) colors.get(selectedIndex));
            fillPaint.setColor((int) colors.get(selectedIndex));
            // Ring and inner disc share the color. Example: a 25 dp diameter at density 2 is 50
            // px, giving a ring radius of 25 and a disc radius of 15.
            canvas.drawCircle(itemRect.centerX(), itemRect.centerY(), circleDiameter / 2f, dragPaint);
            canvas.drawCircle(itemRect.centerX(), itemRect.centerY(), circleDiameter / 2f - 10, fillPaint);
        }
    }

    /**
     * 添加颜色
     */
    public void setColor(int color) {
        // Inserts at the front, so every existing color moves one slot right. selectedIndex is
        // unchanged and so now points at the previous neighbour's color.
        colors.add(0, color);
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        touchSlop = itemSize / 2;
        int i = 0;
        for (int size = this.itemRects.length; i < size; i++) {
            // Slot i spans i*(itemSize+itemPadding) plus or minus a quarter padding. At density 1
            // (32 and 6 px) slot 1 runs from 39 to 69, and slots span the full height less 1 px
            // each side.
            this.itemRects[i].set(i * (itemSize + itemPadding) + itemPadding / 4, itemPadding / 4, i * (itemSize + itemPadding) + itemSize - itemPadding / 4, getHeight() - itemPadding / 4);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes only from the slot count (760 px at density 1) and ignores the width spec;
        // height takes the spec size.
        setMeasuredDimension((itemSize + itemPadding) * itemRects.length, MeasureSpec.getSize(heightMeasureSpec));
    }

    public long lastClickTime = 0; // 上一次点击时间
    public boolean scrolling = false;//true 滑动 ，false 按住非滑动
    public boolean dragging = false;//true 已按下，等待结束选择
    public float touchX = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastClickTime < 400) {
                // Returning false on a down rejects the whole gesture, so presses within 400 ms of
                // the last accepted one are ignored.
                return false;
            }
            lastClickTime = System.currentTimeMillis();
        }
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            // A tap already ended the drag in onSingleTapUp and cleared dragging, so this runs
            // only for presses that were not taps, and the selection is not resolved twice.
            if (dragging) {
                touchX = event.getX();
                endDrag();
            }
            scrolling = false;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /*滑动手势监听类*/
    public class pressGestureListener extends GestureDetector.SimpleOnGestureListener {
        private pressGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = false;
            dragging = true;
            touchX = e.getX();
            indicatorRect.set(itemRects[0]);
            // Selection later uses this press position; touchX updated at release is not read by
            // updateSelection.
            indicatorRect.offsetTo((int) touchX - itemSize / 2, indicatorRect.top);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            touchX = e.getX();
            endDrag();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrolling = true;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            endDrag();
            return true;
        }
    }

    public final void syncIndicator() {
        // With no selection the indicator keeps its press position.
        if (selectedIndex < 0) {
            return;
        }
        Rect selectedRect = itemRects[selectedIndex];
        indicatorRect = new Rect(selectedRect);
    }

    public final void endDrag() {
        dragging = false;
        updateSelection();
    }

    public final void updateSelection() {
        for (int i = 0; i < itemRects.length; i++) {
            Rect rect = itemRects[i];
            // The first slot, in index order, whose bounds widened by touchSlop contain the
            // indicator wins. With a 30 px indicator at density 1 and a touch at x=90, left is 74
            // and right 104; slot 1 fails (104 >= 69+16) and slot 2 passes. onDown always gives
            // the indicator a full slot width, even before any selection. A slot past the last
            // color clears the selection and sends no callback.
            if (indicatorRect.left >= rect.left - touchSlop &&
                    indicatorRect.right < rect.right + touchSlop) {
                selectedIndex = i;
                if (selectedIndex >= colors.size())
                    selectedIndex = -1;
                if (selectedIndex >= 0)
                    mOnItemColorListener.onColor(getColor());
                break;
            }
        }
        syncIndicator();
    }

    public void setIndex(int position) {
        // Changes only the highlight: the listener is not called and the indicator is not synced.
        selectedIndex = position;
        invalidate();

    }

    public void setOnItemColorListener(OnItemCoorListener listener) {
        this.mOnItemColorListener = listener;
    }

    public interface OnItemCoorListener {
        void onColor(int color);
    }
}
