/*
 * A discrete slider over a list of string values. The track is drawn as a tall tick at each value
 * with lineNum short ticks between neighbours, plus a label under each value and a thumb bitmap.
 * While a finger is down the thumb follows it freely. On release or cancel the nearest value is
 * chosen, stored as index and passed to OnListSeekBarListener. Drawing and touch use the same
 * mapping, with values spaced evenly on a track inset 45 px from each side of the view.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * The value can be selected, and for each value there is a line in the middle.
 *
 */

public class ListSeekBar2View extends View {

    private Paint textPaint, tickPaint, edgeTickPaint;
    private Bitmap thumbBitmap;

    private OnListSeekBarListener listener;

    private final RectF trackRect = new RectF();
    private final RectF thumbRect = new RectF();

    /**
     * Number of short ticks drawn between two neighbouring values.
     */
    private int lineNum = 9;

    private final ArrayList<String> items = new ArrayList<>();

    private int index = 0;

    private float touchX;
    /**
     * Extra vertical gap in pixels between the track and the labels. setSeparation does not
     * invalidate, so it shows on the next redraw.
     */
    private int separation = 0;

    /**
     * Label colour, applied to textPaint at draw time, so setTextColor only stores it.
     */
    private int textColor;
    /**
     * Label baseline distance below the track bottom: one and a half text heights minus the font's
     * bottom descent. It is recomputed whenever the text size changes.
     */
    private float textOffset;
    private boolean dragging = false;//Are you dragging?

    public ListSeekBar2View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ListSeekBar2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public static interface OnListSeekBarListener {
        public void onChange(int index, String data);
    }

    private void initView() {
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.config_sbar_thumb_p);
        textColor = getResources().getColor(R.color.setting_color);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dpToPixel(10));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        textOffset = (metrics.bottom - metrics.top) / 2.0f * 3 - metrics.bottom;

        edgeTickPaint = new Paint();
        edgeTickPaint.setAntiAlias(true);
        edgeTickPaint.setStyle(Paint.Style.FILL);
        edgeTickPaint.setStrokeWidth(4);
        edgeTickPaint.setColor(Color.parseColor("#cccccc"));

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(4);
        tickPaint.setColor(Color.parseColor("#3c3c3c"));
    }

    public void setSeparation(int separation) {
        this.separation = separation;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        textOffset = (metrics.bottom - metrics.top) / 2.0f * 3 - metrics.bottom;
        invalidate();
    }

    public void setListener(OnListSeekBarListener listener) {
        this.listener = listener;
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setData(ArrayList<String> list, int index) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        this.index = index;
        invalidate();
    }

    public String getData() {
        // Reads the list directly, so index must lie within items.
        return items.get(index);
    }

    public int getIndex() {
        return index;
    }

    public void setLineNum(int val) {
        lineNum = val;
        invalidate();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Events with more than one finger are refused and do not move the thumb.
        if (event.getPointerCount() != 1) {
            return false;
        }
        // touchX is updated on every event, including moves, so onDraw can follow the finger while
        // dragging.
        touchX = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            int newIndex = 0;
            float min = 0, lx;
            // Value i sits at i/(n-1) of the track, which is inset 45 px on each side. The release
            // picks the nearer of the last value left of the touch and the first at or right of it,
            // and ties go left. For example, with width 800 and 5 items, a touch at 300 keeps
            // index 1 and a touch at 320 picks index 2.
            for (int i = 0; i < items.size(); i++) {
                lx = 45 + i * 1.0f / (items.size() - 1) * (getWidth() - 90);
                if (lx < touchX) {
                    min = touchX - lx;
                    newIndex = i;
                } else {
                    if (min - (lx - touchX) > 0) {
                        newIndex = i;
                    }
                    break;
                }
            }
            index = newIndex;
            // The listener is called only on release or cancel, never during the drag.
            if (null != listener && !items.isEmpty()) {
                listener.onChange(index, items.get(index));
            }
        }
        invalidate();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two values draws nothing, because every position divides by size - 1.
        if (items.size() <= 1) {
            return;
        }
        trackRect.set(45, 0, getWidth() - 45, 40);
        // Tick gap: each value span is split into lineNum + 1 gaps. For example, width 800, 5
        // items and 9 ticks give 710 / 4 / 10 = 17.75 px.
        float spaceLen = trackRect.width() / (items.size() - 1) / (lineNum + 1);
        // Value ticks reach 15 px above and below the track centre, and short ticks reach 10 px.
        float y1 = trackRect.centerY() - 15.0f;
        float y0 = trackRect.centerY() - 10.0f;
        float by1 = trackRect.centerY() + 15.0f;
        float by0 = trackRect.centerY() + 10.0f;
        float lx = trackRect.left;

        canvas.drawLine(lx, y1, lx, by1, edgeTickPaint);
        // Each span draws lineNum short ticks and then a tall tick at the next value, so the last
        // tall tick lands on the track's right end.
        for (int i = 1; i < items.size(); i++) {
            for (int j = 0; j < lineNum; j++) {
                lx += spaceLen;
                canvas.drawLine(lx, y0, lx, by0, tickPaint);
            }
            lx += spaceLen;
            canvas.drawLine(lx, y1, lx, by1, edgeTickPaint);
        }

        //draw label
        for (int i = 0; i < items.size(); i++) {
            String data = items.get(i);
            // An empty label is skipped, but its value still has a tick and can still be selected.
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            float percent = i * 1.0f / (items.size() - 1);
            lx = 45 + (getWidth() - 90) * percent;
            float cy = trackRect.bottom + textOffset + separation;
            textPaint.setColor(textColor);
            canvas.drawText(data, lx, cy, textPaint);
        }

        //Draw the thumb
        float currenX;
        if (dragging) {
            // During a drag the thumb follows touchX, clamped to the track ends, without snapping
            // to a value.
            currenX = Math.max(trackRect.left, Math.min(touchX, trackRect.right));
        } else {
            // Clamps index on each redraw, so an out-of-range setIndex is corrected here and later
            // getIndex calls return the clamped value.
            index = Math.max(0, Math.min(index, items.size() - 1));
            float percent = index * 1.0f / (items.size() - 1);
            currenX = trackRect.left + trackRect.width() * percent;
        }
        // The thumb is a square as wide as the bitmap on both axes, centred on the track's
        // vertical centre.
        thumbRect.set(currenX - thumbBitmap.getWidth() / 2.0f, trackRect.centerY() - thumbBitmap.getWidth() / 2.0f,
                currenX + thumbBitmap.getWidth() / 2.0f, trackRect.centerY() + thumbBitmap.getWidth() / 2.0f);
        canvas.drawBitmap(thumbBitmap, null, thumbRect, null);
    }
}
