/*
 * Draws a checkable colour-picker button from two bitmaps that are loaded once at construction and
 * scaled into the view less a 1 dp margin. When the button is checked and a colour has been set, a
 * filled circle in that colour is drawn first, beneath the checked bitmap. setChecked and setColor
 * only store state and post a redraw.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class StrawMenuView extends View implements Checkable {
    public Bitmap normalBitmap, checkedBitmap;
    public int padding;
    public boolean checked = false;

    /**
     * Marks that no colour was set. A real colour whose int value equals Integer.MIN_VALUE would
     * also count as unset.
     */
    private final static int INVALID_COLOR = Integer.MIN_VALUE;

    public int color = INVALID_COLOR;
    public Paint paint;

    public StrawMenuView(Context context) {
        this(context, null);
    }

    public StrawMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrawMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vemultitrack_lite_doodle_color_straw_n);
        checkedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vemultitrack_lite_doodle_color_straw_p);
        padding = CoreUtils.dpToPixel(1.0f);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Rect rect = new Rect(padding, padding, getWidth() - padding, getHeight() - padding);
        if (checked) {
            if (INVALID_COLOR != color) {
                // The radius is 0.32 of the shorter side, truncated; a 40 by 40 rect gives 12 px.
                int radius = (int) (0.32f * (Math.min(rect.width(), rect.height())));
                paint.setColor(color);
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
            }
            canvas.drawBitmap(checkedBitmap, null, rect, paint);
        } else {
            canvas.drawBitmap(normalBitmap, null, rect, paint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // postInvalidate lets callers change state from any thread; the redraw happens on the UI
        // thread.
        postInvalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {

    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }
}
