/*
 * A discrete slider over a list of string values. It draws a thin rounded track, a filled part
 * from the left end to the current value, a thumb bitmap at that point, and a label under each
 * value. A finger drag moves the fill end and thumb freely. Release or cancel snaps to the nearest
 * value, stores it as index and reports it through OnListSeekBarListener. Drawing and touch share
 * one mapping, with values spaced evenly on a track inset 45 px from each side.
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
 * Can be selected value
 *
 */

public class ListSeekBarView extends View {
    private Context context;

    private Paint textPaint, trackPaint;
    private Bitmap thumbBitmap;

    private OnListSeekBarListener listener;

    private final RectF trackRect = new RectF();//Background length
    private final RectF progressRect = new RectF();//progress card
    private final RectF thumbRect = new RectF();

    private final ArrayList<String> items = new ArrayList<>();

    private int index = 0;

    private float touchX;
    /**
     * Thumb and bar height in pixels. It is static, so every instance shares it, and each new view
     * sets it to 70% of the thumb bitmap height.
     */
    public static int barHeight = 10;
    /**
     * Extra gap added below barHeight before the labels. setSeparation does not invalidate, so it
     * shows on the next redraw.
     */
    private int separation = 0;

    /**
     * Copied into trackPaint and textPaint at draw time, so the colour setters only store and
     * invalidate.
     */
    private int progressColor, textColor, bgColor;
    /**
     * Label baseline offset below barHeight: half the text height minus the font's bottom descent.
     */
    private float textOffset;
    private boolean dragging = false;

    public void setProColor(int proColor) {
        this.progressColor = proColor;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }


    public ListSeekBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ListSeekBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public static interface OnListSeekBarListener {
        public void onChange(int index, String data);
    }

    private void initView(Context context) {
        this.context = context;
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_setting);
        barHeight = (int) (thumbBitmap.getHeight() * 0.7);
        progressColor = getResources().getColor(R.color.white);
        textColor = getResources().getColor(R.color.setting_color);
        bgColor = Color.parseColor("#353535");

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dpToPixel(10));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        textOffset = (metrics.bottom - metrics.top) / 2.0f - metrics.bottom;

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);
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
        textOffset = (metrics.bottom - metrics.top) / 2.0f - metrics.bottom;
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

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-finger events are handled.
        if (event.getPointerCount() != 1) {
            return false;
        }
        touchX = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
        } else {
            // A move needs no work here: touchX is already updated, and the redraw below puts the
            // fill end at it.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                    event.getAction() == MotionEvent.ACTION_UP) {
                dragging = false;
                int newIndex = 0;
                float min = 0, lx;
                for (int i = 0; i < items.size(); i++) {
                    // Value i sits at i/(n-1) of the track inset by 45 px on each side, and the
                    // nearer neighbour of the touch wins, with ties going left. For example, with
                    // width 800 and 5 items, a touch at 320 picks index 2.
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
                // The listener is called only on release or cancel, and never for an empty list,
                // where index becomes 0.
                if (null != listener && !items.isEmpty()) {
                    listener.onChange(index, items.get(index));
                }
            }
        }
        invalidate();
        return true;
    }

    private void drawLabel(Canvas canvas, int i, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // A single value is placed at the left end instead of dividing by zero.
        float percent = items.size() > 1 ? i * 1.0f / (items.size() - 1) : 0;
        float lx = 45 + (getWidth() - 90) * percent;
        float cy = barHeight + textOffset + separation;
        textPaint.setColor(textColor);
        canvas.drawText(data, lx, cy, textPaint);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //background
        trackPaint.setColor(bgColor);
        // The background strip runs from 45 px to width - 45, with its vertical extent taken from
        // barHeight.
        trackRect.set(45, (barHeight - 5) / 2.0f, getWidth() - 45, barHeight / 2.0f);
        canvas.drawRoundRect(trackRect, 5, 5, trackPaint);

        // With no values, only the background strip is drawn.
        if (items.size() > 0) {
            // Clamps index on each redraw, so an out-of-range setIndex or setData value is
            // corrected and getIndex returns the clamped value afterwards.
            index = Math.max(0, Math.min(index, items.size() - 1));
            trackPaint.setColor(progressColor);
            float percent = items.size() > 1 ? index * 1.0f / (items.size() - 1) : 0;
            float lx;
            //The progress bar containing the square head
            progressRect.set(trackRect);
            if (dragging) {
                // While dragging, the fill end follows the finger, kept between 45 and getWidth()
                // - 45.
                lx = Math.max(45.0f, Math.min(touchX, getWidth() - 45));
            } else {
                lx = trackRect.left + trackRect.width() * percent;
            }
            progressRect.right = lx;
            canvas.drawRoundRect(progressRect, 5, 5, trackPaint);

            //Slide
            thumbRect.set(lx - barHeight / 2.0f, 0, lx + barHeight / 2.0f, barHeight);
            canvas.drawBitmap(thumbBitmap, null, thumbRect, null);

            //Draw label
            for (int i = 0; i < items.size(); i++) {
                String data = items.get(i);
                drawLabel(canvas, i, data);
            }
        }
    }
}
