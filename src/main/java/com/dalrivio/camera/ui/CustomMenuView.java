/*
 * Horizontal swipe selector. The selected label is drawn centred with a dot or bitmap marker under
 * it, and the labels on either side are drawn in a dimmer colour outward until they run past the
 * view's edges. Each draw also refreshes itemRects, one hit rectangle per item, which onTouchEvent
 * uses for taps. A horizontal drag steps the index by one at a time, while a short, still tap
 * selects the label under the finger. Both paths go through setIndex, which clamps the index and
 * notifies the listener. setItems must run before a touch is released, because it allocates
 * itemRects.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;

import java.util.ArrayList;

public class CustomMenuView extends View {
    public Context context;
    public Paint paint;
    public ArrayList<Bean> items = new ArrayList<>();
    public int index = 0;
    public Rect textBounds = new Rect();
    /**
     * Computed only on the first draw, from the height of the label selected at that time, and
     * cached afterwards. It serves as the text baseline, and height minus textY places the marker.
     */
    public float textY = 0;
    public int margin = 30;
    /**
     * Items that are not drawn get an empty rect, which the tap loop skips.
     */
    public Rect[] itemRects;
    /**
     * true draws a 6 px circle under the selected label and offsets the neighbours by half its
     * width. false draws pointBitmap instead and offsets them by the full width.
     */
    public boolean userPoint = true;
    public Bitmap pointBitmap;
    public Rect bitmapRect = new Rect();

    public OnSwitchMenuListener listener;
    public float downX;
    public float downY;
    public boolean moved;
    public long downTime;
    /**
     * Time of the last swipe step; 0 after ACTION_DOWN, so the first qualifying move steps at
     * once.
     */
    public long lastMoveTime = 0;

    public CustomMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * value picks the starting index through findIndexByValue, and an unknown value starts at
     * index 0. A null or empty list leaves the view empty. The listener is not called here.
     */
    public void setItems(ArrayList<Bean> items, int value) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.index = findIndexByValue(value);
        itemRects = new Rect[this.items.size()];
        for (int i = 0; i < itemRects.length; i++) {
            itemRects[i] = new Rect();
        }
        invalidate();
    }

    /**
     * left is the distance from startX to the edge of the previous label. Each label is centred
     * margin plus half its width beyond it, and its hit rect is recorded. The walk stops after the
     * first label whose left edge passes x=0, and the rects of all remaining items to its left are
     * emptied.
     */
    public final void drawLeftItems(Canvas canvas, int startX, int contentWidth) {
        int left = contentWidth;
        int i = this.index - 1;
        while (i >= 0) {
            final Bean bean = items.get(i);
            String text = bean.label;
            paint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, startX - left - margin - textBounds.width() / 2f, textY, paint);

            left += (margin + textBounds.width());
            itemRects[i].set(startX - left, 0, startX - left + textBounds.width(), getHeight());
            if (left <= startX) {
                i -= 1;
            } else {
                i -= 1;
                while (i >= 0) {
                    itemRects[i].set(0, 0, 0, 0);
                    i--;
                }
                break;
            }
        }
    }

    /**
     * Mirrors drawLeftItems to the right. It stops after the first label whose right edge passes
     * getWidth() and empties the rects after it.
     */
    public final void drawRightItems(Canvas canvas, int startX, int contentWidth) {
        int right = startX + contentWidth;
        int i = index + 1;
        while (i < items.size()) {
            final Bean bean = items.get(i);
            String text = bean.label;
            paint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, right + margin + textBounds.width() / 2f, textY, paint);
            right += (margin + textBounds.width());
            itemRects[i].set(right - textBounds.width(), 0, right, getHeight());
            if (right <= getWidth()) {
                i++;
                continue;
            }
            i += 1;
            while (i < items.size()) {
                itemRects[i].set(0, 0, 0, 0);
                i++;
            }
            break;
        }
    }

    /**
     * The first match wins for duplicate values, and 0 is returned when nothing matches or the
     * list is empty.
     */
    public final int findIndexByValue(int value) {
        for (int i = 0, size = items.size(); i < size; i++) {
            if (items.get(i).getValue() == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An out-of-range index prints the stack trace and returns 0, which cannot be told apart from
     * a real value of 0.
     */
    public int getValueAt(int index) {
        try {
            return items.get(index).getValue();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final void init(Context context) {
        this.context = context;
        // margin is recomputed as 20 dp, replacing the initial 30.
        margin = CoreUtils.dip2px(context, 20);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(CoreUtils.dpToPixel(16));
        paint.setStrokeWidth(4);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vecamera_point);
    }

    /**
     * Clamps to 0..size-1; an empty list gives min(-1, 0) = -1. The listener is notified on every
     * call, even when clamping leaves the index unchanged. It receives a position, which
     * getValueAt turns into a value.
     */
    public void setIndex(int index) {
        this.index = index;
        this.index = Math.min(items.size() - 1, Math.max(0, this.index));
        if (listener != null) {
            listener.onSwitchItem(this.index);
        }
        invalidate();
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.size() <= 0) {
            return;
        }
        // Resets an index that no longer fits the list back to the first item.
        if (index < 0 || index >= items.size()) {
            index = 0;
        }
        final int centerX = (int) (getWidth() / 2f);
        final int color = ContextCompat.getColor(context, com.dalrivio.common.R.color.white);
        paint.setColor(color);
        final Bean bean = items.get(index);
        String text = bean.label;
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Example: a view height of 120 with a label height of 40 gives a baseline of 40, and the
        // marker is then drawn at y = 80.
        if (textY == 0) {
            textY = (getHeight() - textBounds.height()) / 2f;
        }
        canvas.drawText(text, centerX, textY, paint);
        if (userPoint) {
            //add point
            paint.setColor(color);
            canvas.drawCircle(centerX, getHeight() - textY, 6, paint);
        } else {
            if (pointBitmap != null && !pointBitmap.isRecycled()) {
                paint.setColor(color);
                bitmapRect.set(getWidth() / 2 - 20, getHeight() - 40, getWidth() / 2 + 20,
                        getHeight());
                canvas.drawBitmap(pointBitmap, null, bitmapRect, paint);
            }
        }

        final int width = textBounds.width();
        final Rect rect = itemRects[index];
        // Hit rect for the selected label, rebuilt on every draw.
        rect.set(centerX - width / 2, 0, centerX + width / 2, getHeight());

        final int transparency = ContextCompat.getColor(context, R.color.vecamera_transparent_white);
        paint.setColor(transparency);

        final int contentWidth;
        // Sets how far the neighbours start from the centre: half the selected label's width with
        // the dot, its full width with the bitmap.
        contentWidth = userPoint ? width / 2 : width;
        drawLeftItems(canvas, centerX, contentWidth);
        drawRightItems(canvas, centerX, contentWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with more than one pointer are ignored, though the method still returns true.
        if (event.getPointerCount() == 1) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    lastMoveTime = 0;
                    downTime = System.currentTimeMillis();
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement above 10 px on either axis marks the gesture as a drag, so
                    // ACTION_UP will not treat it as a tap.
                    if (!moved
                            && (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10)) {
                        moved = true;
                    }
                    // A step is allowed once 800 ms have passed since the last one, or when the
                    // finger is more than 200 px from downX. Dragging right by more than 20 px
                    // moves to the previous item, and dragging left moves to the next. downX is
                    // reset after each step, so the next step is measured from the new position.
                    if (System.currentTimeMillis() - lastMoveTime > 800
                            || Math.abs(event.getX() - downX) > 200) {
                        lastMoveTime = System.currentTimeMillis();
                        if (event.getX() - downX > 20) {
                            setIndex(index - 1);
                            downX = event.getX();
                        } else if (event.getX() - downX < -20) {
                            setIndex(index + 1);
                            downX = event.getX();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap requires no drag and under 1000 ms, and it selects the first non-empty
                    // rect containing the down point.
                    if (!moved) {
                        if (System.currentTimeMillis() - downTime < 1000) {
                            for (int i = 0; i < itemRects.length; i++) {
                                Rect rect = itemRects[i];
                                if (rect != null
                                        && rect.width() != 0
                                        && rect.contains((int) downX, (int) downY)) {
                                    setIndex(i);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
        // The view always consumes the event, so it keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * label is what gets drawn; value is what setItems and findIndexByValue match against.
     */
    public static class Bean {
        public String label;
        public int value;

        public Bean(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Receives the clamped position, not the item's value.
     */
    public interface OnSwitchMenuListener {
        void onSwitchItem(int index);
    }

    public void setListener(OnSwitchMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Changes both the marker type and the neighbour offset, so a redraw is requested.
     */
    public void setUserPoint(boolean userPoint) {
        this.userPoint = userPoint;
        invalidate();
    }
}
