/*
 * Keeps a list, the selected index and a drag offset, and derives all drawing from them:
 * onSizeChanged splits the view into three equal cells along the scroll axis, onDraw asks the
 * subclass to draw the items around the selection shifted by the offset, and onTouchEvent turns
 * drags into offset changes and whole-item index steps. On release the offset is cleared and the
 * listener receives the selected index.
 */
package com.altavan.sportdv.widgets.pikerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.altavan.sportdv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker that shows a few items in a row (horizontal) or column (vertical) with the selected one
 * in the middle. Dragging moves the items; on release the nearest item snaps to the middle and the
 * listener is told. Subclasses draw each visible item in drawItem.
 */
public abstract class ScrollPickerView<T> extends View {

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    private static final int VISIBLE_ITEMS = 3;

    private List<T> data = new ArrayList<>();
    private int selectedPosition;
    private boolean horizontal;
    private int itemWidth;
    private int itemHeight;
    /**
     * Drag offset in pixels along the scroll axis; stays within one item size of 0 while a
     * neighbour exists in that direction, but at the first or last item it keeps growing until
     * release.
     */
    private float moveLength;
    private float lastTouch;
    private OnSelectedListener onSelectedListener;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrollPickerView);
            // A styled orientation value of 1 means horizontal; any other value, including the
            // default 2, means vertical.
            horizontal = array.getInt(R.styleable.ScrollPickerView_spv_orientation, 2) == 1;
            array.recycle();
        }
    }

    /**
     * Draws the item at position. relative is its place from the middle (-1 before, 0 the middle,
     * 1 after), moveLength the current drag offset and drawPos where the item starts along the
     * scroll axis.
     */
    public abstract void drawItem(Canvas canvas, List<T> data, int position, int relative, float moveLength, float drawPos);

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // A shorter list pulls the selection to its last item; an empty one sets it to 0.
        if (selectedPosition >= this.data.size()) {
            selectedPosition = Math.max(0, this.data.size() - 1);
        }
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        selectedPosition = position;
        // Clears any partial drag so the chosen item sits exactly in the middle cell.
        moveLength = 0;
        invalidate();
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        // Before the first layout the width and height are 0, so the sizes stay 0 until
        // onSizeChanged runs.
        computeItemSize(getWidth(), getHeight());
        invalidate();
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

    /**
     * The item's length along the scroll axis.
     */
    public int getItemSize() {
        return horizontal ? itemWidth : itemHeight;
    }

    /**
     * dp in pixels for this view's screen.
     */
    public int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeItemSize(w, h);
    }

    private void computeItemSize(int w, int h) {
        // Integer division drops the rest: a 301px-wide horizontal picker gets 100px items.
        itemWidth = horizontal ? w / VISIBLE_ITEMS : w;
        itemHeight = horizontal ? h : h / VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getItemSize();
        if (size <= 0) {
            return;
        }
        int middle = VISIBLE_ITEMS / 2;
        // Relative places -2 and 2 reach one item past each visible edge so a neighbour slides in
        // while dragging. With size 100, selection 5 and offset 30, items 3 to 7 start at -70, 30,
        // 130, 230 and 330.
        for (int relative = -middle - 1; relative <= middle + 1; relative++) {
            int position = selectedPosition + relative;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            drawItem(canvas, data, position, relative, moveLength, (middle + relative) * size + moveLength);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float coordinate = horizontal ? event.getX() : event.getY();
        int size = getItemSize();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = coordinate;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset grows by each move's delta; every full item size it passes shifts the
                // selection by one and keeps the rest: size 100 and offset 250 at index 5 become
                // index 3 with offset 50.
                moveLength += coordinate - lastTouch;
                lastTouch = coordinate;
                // Dragging forward shows earlier items, dragging back later ones.
                while (size > 0 && moveLength >= size && selectedPosition > 0) {
                    selectedPosition--;
                    moveLength -= size;
                }
                while (size > 0 && moveLength <= -size && selectedPosition < data.size() - 1) {
                    selectedPosition++;
                    moveLength += size;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the neighbour once the drag passed half an item: with size 100 an
                // offset of 60 selects the previous item, while 40 keeps the current one.
                if (moveLength > size / 2f && selectedPosition > 0) {
                    selectedPosition--;
                } else if (moveLength < -size / 2f && selectedPosition < data.size() - 1) {
                    selectedPosition++;
                }
                moveLength = 0;
                invalidate();
                // Called on every release, even when the selection did not change.
                if (onSelectedListener != null && !data.isEmpty()) {
                    onSelectedListener.onSelected(this, selectedPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
