/*
 * Draws a vertical picker of eight brush images on a semi-transparent pill background and tracks
 * which one is selected. Each entry decodes a normal and a selected bitmap when it is created.
 * onDraw paints the background, then resets barRect to the padded area and stacks the images in
 * equal slices. Touches map the finger's Y position to a slice through that same rect. setIndex
 * clamps the index, reports real changes to the callback and redraws.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class PaintLineBar extends View {
    public RectF barRect = new RectF();
    public int padding;
    public Paint backgroundPaint;

    public PaintBean[] paintBeans;
    public int index;

    public int getIndex() {
        return index;
    }

    public interface Callback {
        void onIndex(int index);
    }

    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public PaintLineBar(Context context) {
        this(context, null, 0);
    }

    public PaintLineBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintLineBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every bitmap is decoded here, in the constructor, so all sixteen stay in memory for the
        // life of the view.
        paintBeans = new PaintBean[]{
                new PaintBean(context, R.drawable.vemultitrack_lite_doodle_paint_1, R.drawable.vemultitrack_lite_doodle_paint_1_n, R.drawable.vemultitrack_lite_doodle_paint_1_p),
                new PaintBean(context, R.drawable.vemultitrack_lite_doodle_paint_2, R.drawable.vemultitrack_lite_doodle_paint_2_n, R.drawable.vemultitrack_lite_doodle_paint_2_p),
                new PaintBean(context, R.drawable.vemultitrack_lite_doodle_paint_3, R.drawable.vemultitrack_lite_doodle_paint_3_n, R.drawable.vemultitrack_lite_doodle_paint_3_p),
                new PaintBean(context, R.drawable.vemultitrack_lite_doodle_paint_4, R.drawable.vemultitrack_lite_doodle_paint_4_n, R.drawable.vemultitrack_lite_doodle_paint_4_p),
                new PaintBean(context, R.drawable.vemultitrack_lite_doodle_paint_5, R.drawable.vemultitrack_lite_doodle_paint_5_n, R.drawable.vemultitrack_lite_doodle_paint_5_p),
                new PaintBean(context, R.drawable.vemultitrack_lite_doodle_paint_6, R.drawable.vemultitrack_lite_doodle_paint_6_n, R.drawable.vemultitrack_lite_doodle_paint_6_p),
                new PaintBean(context, R.drawable.vemultitrack_lite_doodle_paint_7, R.drawable.vemultitrack_lite_doodle_paint_7_n, R.drawable.vemultitrack_lite_doodle_paint_7_p),
                new PaintBean(context, R.drawable.vemultitrack_lite_doodle_paint_8, R.drawable.vemultitrack_lite_doodle_paint_8_n, R.drawable.vemultitrack_lite_doodle_paint_8_p),
        };

        padding = CoreUtils.dpToPixel(3f);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(context, com.dalrivio.common.R.color.transparent_black50));
        // index already starts at 0 and no callback is set yet, so this only triggers the first
        // redraw.
        setIndex(0);
    }

    public void setIndex(int index) {
        // Out-of-range values are clamped to 0..7. The callback fires only when the clamped value
        // differs from the current one, so repeated move events on one slice report once.
        final int index1 = Math.min(paintBeans.length - 1, Math.max(0, index));
        if (index1 != this.index) {
            if (callback != null) {
                callback.onIndex(index1);
            }
        }
        this.index = index1;
        postInvalidate();
    }

    public final void drawBackground(Canvas canvas) {
        // The background is inset by padding at the sides and 2 px at top and bottom. A corner
        // radius of half the width rounds both ends into a pill.
        barRect.set(padding, 2, getWidth() - padding, getHeight() - 2);
        canvas.drawRoundRect(barRect, barRect.width() / 2f, barRect.width() / 2f, backgroundPaint);
        // This resets barRect to the padded area used by drawBars and handleTouch, so it must run
        // before both.
        barRect.set(padding, padding, getWidth() - padding, getHeight() - padding);
    }

    public final void drawBars(Canvas canvas) {
        RectF rect = new RectF();
        int len = paintBeans.length;
        // Integer division can leave a few pixels unused at the bottom. For example, a height of
        // 403 gives slices of 50 covering 400 px.
        int height = (int) (barRect.height() / len);
        int top = (int) barRect.top;
        for (int i = 0; i < len; i++) {
            // Java evaluates arguments left to right, so the slice top uses the old value of top
            // and its bottom uses the value after adding height.
            rect.set(barRect.left, top, barRect.right, top += height);
            PaintBean paintBean = paintBeans[i];
            Bitmap bitmap = index == i ? paintBean.getPaintP() : paintBean.getPaintN();
            canvas.drawBitmap(bitmap, null, rect, null);
        }
    }

    public final void handleTouch(MotionEvent event) {
        float transY = event.getY();
        // Example: with barRect top 3 and height 400, a touch at y = 160 gives 157 / 400 * 8 =
        // 3.14, so slice 3. Positions above or below the bar are clamped by setIndex.
        int index = (int) (1f * (transY - barRect.top) / barRect.height() * paintBeans.length);
        setIndex(index);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // This turns on anti-aliasing and bitmap filtering for everything drawn here, including
        // the bitmaps drawn with a null paint and scaled into their slices.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawBackground(canvas);
        drawBars(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // A cancelled gesture also applies its last position as the selection. Returning true
            // keeps the later events of the gesture coming to this view.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                handleTouch(event);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public static class PaintBean {
        public int resId;
        public Bitmap normalBitmap;
        public Bitmap pressedBitmap;

        public int getPaint() {
            return resId;
        }

        public Bitmap getPaintN() {
            return normalBitmap;
        }

        public Bitmap getPaintP() {
            return pressedBitmap;
        }

        public PaintBean(Context context, int resId, int n, int p) {
            this.resId = resId;
            normalBitmap = BitmapFactory.decodeResource(context.getResources(), n);
            pressedBitmap = BitmapFactory.decodeResource(context.getResources(), p);
        }
    }
}
