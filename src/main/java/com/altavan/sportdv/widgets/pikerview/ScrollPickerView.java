package com.altavan.sportdv.widgets.pikerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the scroll pickers: a row (or column) of items with the selected one in the middle.
 * Dragging moves the items; lifting the finger settles on the item nearest the middle and reports
 * it. Subclasses draw each visible item in drawItem.
 */
public abstract class ScrollPickerView<T> extends View {

    /** Items shown at once: the selected one and one on each side. */
    private static final int VISIBLE_ITEM_COUNT = 3;

    private List<T> data = new ArrayList<>();
    private int selectedPosition;
    private boolean horizontal;
    private int itemWidth;
    private int itemHeight;
    private float moveLength;
    private float lastTouch;
    private OnSelectedListener listener;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws one visible item.
     *
     * @param position  the item's index in data
     * @param relative  its place from the selected item: -1 before, 0 selected, 1 after
     * @param moveLength how far the items are dragged from their rest places
     * @param drawPos   where the item starts on the scroll axis
     */
    public abstract void drawItem(Canvas canvas, List<T> data, int position, int relative, float moveLength, float drawPos);

    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selectedPosition = Math.max(0, Math.min(selectedPosition, this.data.size() - 1));
        moveLength = 0;
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Moves the selection without telling the listener. */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        selectedPosition = position;
        moveLength = 0;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        if (this.horizontal != horizontal) {
            this.horizontal = horizontal;
            computeItemSize();
            invalidate();
        }
    }

    public void setVertical(boolean vertical) {
        setHorizontal(!vertical);
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /** The item's length on the scroll axis. */
    public int getItemSize() {
        return horizontal ? itemWidth : itemHeight;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeItemSize();
    }

    private void computeItemSize() {
        if (horizontal) {
            itemWidth = getMeasuredWidth() / VISIBLE_ITEM_COUNT;
            itemHeight = getMeasuredHeight();
        } else {
            itemWidth = getMeasuredWidth();
            itemHeight = getMeasuredHeight() / VISIBLE_ITEM_COUNT;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty() || getItemSize() == 0) {
            return;
        }
        int half = VISIBLE_ITEM_COUNT / 2;
        float centerStart = half * getItemSize();
        for (int relative = -half - 1; relative <= half + 1; relative++) {
            int position = selectedPosition + relative;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            drawItem(canvas, data, position, relative, moveLength, centerStart + relative * getItemSize() + moveLength);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty() || getItemSize() == 0) {
            return false;
        }
        float touch = horizontal ? event.getX() : event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = touch;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveLength += touch - lastTouch;
                lastTouch = touch;
                // A drag past half an item hands the middle to the neighbour on that side.
                while (moveLength > getItemSize() / 2f && selectedPosition > 0) {
                    selectedPosition--;
                    moveLength -= getItemSize();
                }
                while (moveLength < -getItemSize() / 2f && selectedPosition < data.size() - 1) {
                    selectedPosition++;
                    moveLength += getItemSize();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveLength = 0;
                invalidate();
                if (listener != null) {
                    listener.onSelected(this, selectedPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }
}
