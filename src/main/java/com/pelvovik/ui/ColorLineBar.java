/*
 * Draws a vertical color strip from a drawable resource near the right edge of the view, with a
 * round indicator that follows the finger, and reports the color under that indicator.
 * onTouchEvent turns the touch y into progress, the fraction down the strip, and requests a
 * redraw. onDraw then lays out and draws the strip through drawBar, and drawIndicator samples
 * colorBitmap at the same fraction of its height and calls the callback when that sample differs
 * from currentColor. While a finger is down it also draws the straw drawable to the left of the
 * strip, holding the sampled color. setCheckMode picks which of the four resources backs both the
 * drawn strip and the sampled bitmap.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.Objects;

/**
 * class intro：直线栏形式的画笔颜色选择器
 */
public class ColorLineBar extends View {
    /**
     * Drawn as the strip. setCheckMode replaces it.
     */
    public Drawable barDrawable;
    /**
     * Strip bounds from the last drawBar call. updateProgress maps touches against this rect.
     */
    public Rect barRect = new Rect();
    /**
     * Fraction down the strip, kept in 0..1 by updateProgress. It starts at 1.0, the bottom.
     */
    public float progress = 1.0f;
    /**
     * Last color sent to the callback. It starts as opaque black, so a first sample of opaque
     * black fires no callback.
     */
    public int currentColor = 0xff000000;
    public Callback callback;

    /**
     * Wall-clock milliseconds of the last ACTION_DOWN.
     */
    public long touchTime;

    /**
     * Indexed by the value passed to setCheckMode, so only 0 to 3 are accepted; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public int[] colorResIds = new int[]{
            R.drawable.vemultitrack_lite_doodle_color_1_value,
            R.drawable.vemultitrack_lite_doodle_color_2_value,
            R.drawable.vemultitrack_lite_doodle_color_3_value,
            R.drawable.vemultitrack_lite_doodle_color_4_value
    };

    /**
     * drawIndicator reads this at its center column. It is decoded from the same resource id as
     * barDrawable.
     */
    public Bitmap colorBitmap; //当前颜色条的bitmap
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. It decides whether the straw is
     * drawn.
     */
    public boolean pressed = false;
    //吸管drawable
    public Drawable strawDrawable;
    /**
     * Gap between the view edges and the strip outline. It is doubled for the gap between the
     * strip and the straw.
     */
    public int padding = CoreUtils.dpToPixel(6);
    public int drawableWidth;
    public int drawableHeight;
    public int strokeWidth;

    /**
     * Shared by the indicator and the straw circle. Style and color are set before each use
     * because drawIndicator leaves it in STROKE with a white color.
     */
    public Paint fillPaint;
    public Paint strokePaint;

    public ColorLineBar(Context context) {
        this(context, null);
    }

    public ColorLineBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ColorLineBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strawDrawable = ContextCompat.getDrawable(context, R.drawable.vemultitrack_lite_doodle_color_straw_hor);

        Drawable drawable = ContextCompat.getDrawable(context, colorResIds[0]);
        drawableWidth = drawable.getIntrinsicWidth();
        drawableHeight = drawable.getIntrinsicWidth();
        strokeWidth = CoreUtils.dpToPixel(2);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Loads the first strip, so onDraw has barDrawable and colorBitmap before any mode is
        // chosen.
        setCheckMode(0);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCheckMode(int checkMode) {
        // Each call decodes a new bitmap as well as loading the drawable.
        barDrawable = ContextCompat.getDrawable(getContext(), colorResIds[checkMode]);
        colorBitmap = BitmapFactory.decodeResource(getResources(), colorResIds[checkMode]);
        postInvalidate();
    }

    /***
     * @return 返回色块的矩形区域
     */
    public final Rect drawBar(Canvas canvas) {
        if (barDrawable == null)
            return null;
        drawableWidth = barDrawable.getIntrinsicWidth();
        drawableHeight = barDrawable.getIntrinsicHeight();
        //色块矩形的区域
        int right = getWidth() - padding - strokeWidth;
        int top = padding + strokeWidth;
        int bottom = getHeight() - padding - strokeWidth;
        // Keeps the drawable's aspect ratio. For a 20x200 drawable and 400 px between top and
        // bottom, w = 0.1 * 400 = 40.
        int w = (int) (1.0f * drawableWidth / drawableHeight * (bottom - top));
        barRect.set(right - w, top, right, bottom);
        Objects.toString(barRect);
        barDrawable.setBounds(barRect);
        barDrawable.draw(canvas);

        // The outline is grown by half the stroke on every side so the stroke's inner edge meets
        // the strip. A radius of half its width rounds the ends fully.
        RectF rectF = new RectF(barRect);
        int wd = (int) (strokeWidth / 2f);
        rectF.left -= wd;
        rectF.top -= wd;
        rectF.right += wd;
        rectF.bottom += wd;
        int radius = (int) (rectF.width() / 2f);
        canvas.drawRoundRect(rectF, radius, radius, strokePaint);
        return barRect;
    }

    /**
     * The straw's right edge sits 2*padding left of the strip. Its width is capped by the space
     * available there, its height keeps the drawable's aspect ratio, and it is centered on the
     * indicator's y.
     */
    public final void drawStraw(Canvas canvas, Rect barRect, int y, int color) {
        int strawWidth = strawDrawable.getIntrinsicWidth();
        int strawHeight = strawDrawable.getIntrinsicHeight();
        int right = barRect.left - padding * 2;
        int w = Math.min(right, strawWidth);
        int h = (int) (w / (1.0f * strawWidth / strawHeight));
        Rect rect = new Rect(right - w, (int) (y - h * 0.5f), right, (int) (y + h * 0.5f));
        rect.toString();
        strawDrawable.setBounds(rect);
        strawDrawable.draw(canvas);

        // Both fractions are taken of the intrinsic width and applied to the drawn width; the
        // local padding shadows the field. With an intrinsic width of 200 and a drawn width of
        // 100, cx = left + 56 and r = 85/200 * 100 = 42.5.
        float ratio = 113 / (strawWidth * 1.0f);
        float padding = ratio - (28 / (strawWidth * 1.0f));
        float r = rect.width() * padding;
        int cx = (int) (rect.left + rect.width() * ratio);
        int cy = rect.centerY();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        canvas.drawCircle(cx, cy, r, fillPaint);

    }

    public final void drawIndicator(Canvas canvas, Rect barRect) {
        int x = barRect.centerX();
        // The indicator is centered horizontally on the strip and placed at the progress fraction
        // of its height.
        int y = (int) (barRect.top + barRect.height() * progress);
        int bitmapHeight = colorBitmap.getHeight();
        int px = (int) (colorBitmap.getWidth() * 0.5f);
        // At progress 1.0 the row would equal the bitmap height, which is out of range for
        // getPixel. With a height of 300, row 300 is clamped to 299.
        int bitmapY = Math.min(bitmapHeight - 1, (int) (bitmapHeight * progress));
        int color = colorBitmap.getPixel(px, bitmapY);
        // currentColor changes only when a callback is set, so the change test runs against the
        // old value until one is attached.
        if (currentColor != color && callback != null) {
            currentColor = color;
            callback.onColor(currentColor);
        }
        // The indicator's radius is 1.5 times the strip's half-width, so the indicator is wider
        // than the strip.
        int radius = (int) (1.5 * barRect.width() / 2);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        canvas.drawCircle(x, y, radius, fillPaint);

        // A white ring drawn just outside the filled circle, at radius plus half the stroke.
        fillPaint.setColor(0xffffffff);
        fillPaint.setStyle(Paint.Style.STROKE);
        int sw = (int) (strokeWidth / 2f);
        fillPaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(x, y, radius + sw, fillPaint);
        if (pressed)
            drawStraw(canvas, barRect, y, color);

    }

    public final void updateProgress(MotionEvent event) {
        float y = event.getY();
        // Dragging above or below the strip pins progress at 0 or 1.
        progress = Math.min(1.0f, Math.max(0f, (1.0f * (y - barRect.top)) / barRect.height()));
    }


    @Override
    public void onDraw(Canvas canvas) {

        // Adds anti-aliasing and bitmap filtering to every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Rect barRect = drawBar(canvas);
        if (barRect != null)
            drawIndicator(canvas, barRect);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming. UP and CANCEL still update
        // progress, and clearing pressed hides the straw on the next draw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchTime = System.currentTimeMillis();
                pressed = true;
                updateProgress(event);
                postInvalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(event);
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                updateProgress(event);
                postInvalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }


    /**
     * Receives the ARGB color sampled in drawIndicator. It is called from inside onDraw.
     */
    public interface Callback {
        void onColor(int color);
    }
}
