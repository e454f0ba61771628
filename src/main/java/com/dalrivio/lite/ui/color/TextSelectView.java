/*
 * Shows a horizontal row of 20 fixed cells: the first colors.size() hold filled circles in list
 * order and the rest show dashed empty outlines. A touch down places a cursor the width of one
 * cell under the finger. A tap, fling or lift then snaps that cursor to a cell through endDrag,
 * updates selectedIndex and reports the chosen color to the listener. setColor inserts new colors
 * at the front, so every existing color moves one cell to the right while selectedIndex stays the
 * same.
 */
package com.dalrivio.lite.ui.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;

import java.util.ArrayList;

public class TextSelectView extends View {

    public PaintFlagsDrawFilter drawFilter;
    public GestureDetector gestureDetector;//手势监听
    public OnItemCoorListener colorListener;
    public Paint fillPaint = new Paint();
    public Paint strokePaint = new Paint();
    /**
     * -1 means nothing is selected; otherwise an index into both colors and itemRects.
     */
    public int selectedIndex = -1;
    public final Paint selectedPaint = new Paint();
    /**
     * item 的大小 32dp+6dp
     */
    public final int itemSize = CoreUtils.dpToPixel(32), itemSpacing = CoreUtils.dpToPixel(6);
    public final int circleDiameter = CoreUtils.dpToPixel(25);
    /**
     * Raw list of boxed int colors; entries past index 19 have no cell and are never drawn.
     */
    public ArrayList colors = new ArrayList();
    /**
     * item 的显示
     */
    public Rect[] itemRects = null;
    /**
     * 光标的位置
     */
    public Rect cursorRect = new Rect();
    public final RectF tempRectF = new RectF();
    public boolean dragging = false;
    public float touchX = -1;
    /**
     * 判断是否有滚动现象
     */
    public boolean scrolling = false;
    /**
     * 判断是否有点中的item就在游标宽度之内
     */
    public int hitTolerance;
    public long lastTouchTime = 0;

    public TextSelectView(Context context) {
        this(context, null, 0);
    }

    public TextSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Needs 0 <= selectedIndex < colors.size(); at -1 the list lookup throws.
     */
    public int getColor() {
        return (int) colors.get(selectedIndex);
    }

    public final void initViews(Context context) {
        itemRects = new Rect[20];
        for (int i = 0; i < itemRects.length; i++) {
            itemRects[i] = new Rect();
        }
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(getResources().getColor(R.color.velite_setting_color));
        strokePaint.setPathEffect(new DashPathEffect(new float[]{8f, 8f}, 0f));

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(5);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.velite_color_drag));

        gestureDetector = new GestureDetector(context, new pressGestureListener());
    }

    public void setColor(int color) {
        colors.add(0, color);
        invalidate();
    }

    public void setIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public class pressGestureListener extends GestureDetector.SimpleOnGestureListener {
        private pressGestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            endDrag();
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
        public boolean onDown(MotionEvent e) {
            scrolling = false;
            dragging = true;
            touchX = e.getX();
            // Copying cell 0 gives the cursor a cell's width and vertical bounds; it is then
            // centered horizontally on the finger.
            cursorRect.set(itemRects[0]);
            cursorRect.offsetTo((int) touchX - itemSize / 2, cursorRect.top);
            return true;
        }
    }

    public final void endDrag() {
        dragging = false;
        snapToItem();
    }

    /**
     * Takes the first cell whose bounds, widened by hitTolerance, contain the cursor. With
     * itemSize 96 px and itemSpacing 18 px the cells are 4..92 and 118..206 and the tolerance is
     * 48; a down at x 120 gives cursor 72..160, which fails cell 0 (160 >= 140) and fits cell 1.
     * If no cell matches, the selection stays as it was.
     */
    public final void snapToItem() {
        for (int i = 0; i < itemRects.length; i++) {
            Rect cell = itemRects[i];
            if (cursorRect.left >= cell.left - hitTolerance && cursorRect.right < cell.right + hitTolerance) {
                selectedIndex = i;
                // An empty cell clears the selection and the listener is not called, so
                // colorListener must be set before a colored cell can be chosen.
                if (selectedIndex >= colors.size()) {
                    selectedIndex = -1;
                }
                if (selectedIndex >= 0) {
                    colorListener.onColor(getColor());
                }
                break;
            }
        }
        updateCursor();
    }

    /**
     * Leaves the cursor where it is when nothing is selected.
     */
    public final void updateCursor() {
        if (selectedIndex < 0) {
            return;
        }
        final Rect cell = itemRects[selectedIndex];
        cursorRect = new Rect(cell);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        final int count = itemRects.length;
        for (int i = 0; i < count; i++) {
            tempRectF.set(itemRects[i]);
            final boolean havColor = i < colors.size();
            // The selected color is skipped here and drawn after the loop so its ring lies on top.
            if (havColor) {
                if (i == selectedIndex) {
                    // 选中的置在最后画
                } else {
                    fillPaint.setColor((int) colors.get(i));
                    canvas.drawCircle(tempRectF.centerX(), tempRectF.centerY(), circleDiameter / 2f, fillPaint);
                }
            } else {
                canvas.drawCircle(tempRectF.centerX(), tempRectF.centerY(), circleDiameter / 2f, strokePaint);
            }
        }

        // A selected transparent color is drawn neither here nor in the loop, so its cell stays
        // blank.
        if (selectedIndex >= 0 && selectedIndex < colors.size() && (int) colors.get(selectedIndex) != Color.TRANSPARENT) {
            if (selectedIndex < itemRects.length) {
                tempRectF.set(itemRects[selectedIndex]);
                selectedPaint.setColor((int) colors.get(selectedIndex));
                fillPaint.setColor((int) colors.get(selectedIndex));
                // A 5 px ring in the color itself, with a fill 10 px smaller in radius inside it.
                canvas.drawCircle(tempRectF.centerX(), tempRectF.centerY(), circleDiameter / 2f, selectedPaint);
                canvas.drawCircle(tempRectF.centerX(), tempRectF.centerY(), circleDiameter / 2f - 10, fillPaint);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        hitTolerance = itemSize / 2;
        int x = 0;
        for (Rect rect : itemRects) {
            // Each cell is inset by a quarter of the spacing on every side and spans the full
            // height; cells start every itemSize + itemSpacing pixels.
            rect.set(x + itemSpacing / 4, itemSpacing / 4, x + itemSize - itemSpacing / 4, getHeight() - itemSpacing / 4);
            x += itemSize + itemSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always fits all 20 cells, whatever the parent offers; only the height follows the
        // spec.
        setMeasuredDimension((itemSize + itemSpacing) * itemRects.length, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down within 400 ms of the last accepted down is refused, and returning false also
            // drops the rest of that gesture.
            if (System.currentTimeMillis() - lastTouchTime < 400) {
                return false;
            }
            lastTouchTime = System.currentTimeMillis();
        }
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            // A tap has already run endDrag through onSingleTapUp and cleared dragging, so this
            // snaps only gestures that ended without a tap or fling, such as a scroll.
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


    public void setOnItemColorListener(OnItemCoorListener listener) {
        colorListener = listener;
    }

    public interface OnItemCoorListener {

        void onColor(int color);

    }


}
