/*
 * Draws a horizontal hue strip with rounded corners and a round thumb, and turns touches on the
 * strip into a hue in degrees that it reports to a listener. On the first draw, drawPanel fixes
 * the strip rectangle and renders a hue bitmap with one column per pixel and a rounded-rectangle
 * mask, keeping each in its own BitmapCache. Later draws only composite these two bitmaps and
 * place the thumb. Touches pass from onTouchEvent to handleTouch to xToHue. hueToPoint maps the
 * stored hue back to the thumb's x, the inverse of xToHue across the strip, and setColor lets
 * callers set the hue from an ARGB color.
 */
package com.dalrivio.lite.ui.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;

public class ColorPickerHuePanelView extends View {
    public float verticalPadding = 0f;
    public float horizontalPadding = 10f;
    public float thumbHalfWidth = 10f;
    public float cornerRadius = 10f;
    public Paint fillPaint = new Paint();
    public BitmapCache hueCache = null;
    public Paint layerPaint = new Paint();
    public PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    public BitmapCache maskCache = null;
    public RectF hueRect = new RectF();
    public RectF maskBounds = new RectF();
    public RectF thumbRect = new RectF();
    public int alpha = 0xFF;
    public float hue = 180f;
    public float saturation = 0.5f;
    public float brightness = 0.5f;
    public OnHueChangedListener hueChangedListener = null;
    public PointF touchPoint = new PointF();

    public ColorPickerHuePanelView(Context context) {
        this(context, null);
    }

    public ColorPickerHuePanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerHuePanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void drawPanel(Canvas canvas) {
        if (hueRect.isEmpty()) {
            // hueRect is set only while it is empty, so it keeps the view size from the first
            // draw; the strip is inset by horizontalPadding on the sides and verticalPadding at
            // top and bottom.
            hueRect.set(horizontalPadding, verticalPadding, getWidth() - horizontalPadding, getHeight() - verticalPadding);
        }
        if (hueCache == null) {
            hueCache = new BitmapCache();
            Bitmap bitmap = Bitmap.createBitmap((int) hueRect.width(), (int) hueRect.height(), Bitmap.Config.ARGB_8888);
            Canvas hueCanvas = new Canvas(bitmap);

            hueCache.bitmap = bitmap;
            hueCache.canvas = hueCanvas;
            // One color per pixel column, starting at 360 (red) and falling by 360/n each column;
            // a 300-wide strip steps 1.2 degrees, so hue runs from 360 at the left toward 0 at the
            // right, which is what xToHue expects.
            int[] hue = new int[(int) (hueRect.width() + 0.5f)];
            float h = 360f;
            for (int i = 0; i < hue.length; i++) {
                hue[i] = Color.HSVToColor(new float[]{h, 1f, 1f});
                h -= 360f / hue.length;
            }
            Paint p = new Paint();
            // A stroke width of 0 draws one-pixel hairlines, so each column index gets exactly one
            // vertical line.
            p.setStrokeWidth(0);
            for (int i = 0; i < hue.length; i++) {
                p.setColor(hue[i]);
                hueCanvas.drawLine(i, 0, i, bitmap.getHeight(), p);
            }
        }
        if (maskCache == null) {
            maskCache = new BitmapCache();
            maskCache.bitmap = Bitmap.createBitmap((int) hueRect.width(), (int) hueRect.height(), Bitmap.Config.ARGB_8888);
            if (maskCache.bitmap != null) {
                maskCache.canvas = new Canvas(maskCache.bitmap);
                maskBounds.set(0, 0, maskCache.bitmap.getWidth(), maskCache.bitmap.getHeight());
                // The mask is drawn with fillPaint before drawPanel recolors that paint for the
                // thumb, so on this first draw it still holds the color set in init; only its
                // alpha matters to the DST_IN step.
                maskCache.canvas.drawRoundRect(maskBounds, cornerRadius, cornerRadius, fillPaint);
            }
        }
        if (hueCache.bitmap != null) {
            // The offscreen layer limits the DST_IN compositing to the strip, so the mask trims
            // the hue bitmap and not whatever is already drawn under the view.
            int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint);
            canvas.drawBitmap(hueCache.bitmap, null, hueRect, layerPaint);

            // DST_IN keeps the hue pixels scaled by the mask's alpha, so they remain only inside
            // the rounded rectangle; the xfermode is cleared afterward so layerPaint starts plain
            // on the next frame.
            layerPaint.setXfermode(maskXfermode);
            canvas.drawBitmap(maskCache.bitmap, null, hueRect, layerPaint);
            layerPaint.setXfermode(null);

            canvas.restoreToCount(count);
        }

        PointF c = hueToPoint(hue);
        fillPaint.setColor(Color.HSVToColor(alpha, new float[]{hue, 1f, 1f}));
        // The thumb is a circle with a 24-pixel radius, filled with the pure hue at the stored
        // alpha and centered at the hue's x, vertically in a band inset by half of
        // verticalPadding.
        thumbRect.set(c.x - thumbHalfWidth, verticalPadding / 2, c.x + thumbHalfWidth, getHeight() - verticalPadding / 2);
        canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), 24f, fillPaint);
    }

    /**
     * Hue 360 maps to the left edge and 0 to the right edge; for example, width 300, left 10 and
     * hue 90 give 300 - 75 + 10 = 235.
     */
    public final PointF hueToPoint(float hue) {
        final float width = hueRect.width();
        final PointF p = new PointF();

        p.x = width - hue * width / 360f + hueRect.left;
        p.y = hueRect.centerY();
        return p;
    }

    public final void init(Context context) {
        verticalPadding = CoreUtils.dip2px(context, 6.0f);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(4f);
        fillPaint.setColor(getResources().getColor(R.color.transparent_black20));
    }

    /**
     * The bounds test uses touchPoint, which only ACTION_DOWN records, so a gesture that starts
     * inside the strip keeps updating after the finger leaves it (xToHue clamps x), while a
     * gesture that starts outside is ignored.
     */
    public final boolean handleTouch(MotionEvent event) {
        if (touchPoint.x < hueRect.left || touchPoint.x > hueRect.right || touchPoint.y < hueRect.top || touchPoint.y > hueRect.bottom) {
            return false;
        }
        hue = xToHue(event.getX());
        return true;
    }

    public final float xToHue(float x) {
        final float width = hueRect.width();
        // Clamps x into the strip and makes it relative to the left edge; for example, left 10,
        // width 300 and x 235 give 225, and 360 - 225 * 360 / 300 = 90.
        x = x < hueRect.left ? 0 : x > hueRect.right ? width : x - hueRect.left;
        return 360f - x * 360f / width;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPanel(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean update = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set(event.getX(), event.getY());
                update = handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                update = handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                update = handleTouch(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                update = handleTouch(event);
                break;
        }
        // The event counts as handled only when a listener is set; without one the hue field still
        // changes, but no redraw is requested and the event falls through to the default View
        // handling.
        if (update && hueChangedListener != null) {
            hueChangedListener.onHueChange(hue);
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only the RGB part is converted to HSV; the alpha is kept separately and applied to the thumb
     * fill.
     */
    public void setColor(int color) {
        final int red = Color.red(color);
        final int blue = Color.blue(color);
        final int green = Color.green(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);

        alpha = Color.alpha(color);
        hue = hsv[0];
        saturation = hsv[1];
        brightness = hsv[2];
        invalidate();
    }

    public void setOnHueChangedListener(OnHueChangedListener listener) {
        this.hueChangedListener = listener;
    }

    public interface OnHueChangedListener {
        void onHueChange(float hue);
    }

    /**
     * Pairs a bitmap with the canvas that draws into it; drawPanel creates one for the hue strip
     * and one for the mask and never replaces them.
     */
    public class BitmapCache {
        public Canvas canvas = null;
        public Bitmap bitmap = null;
        public float cachedHue = 0f;

        private BitmapCache() {}
    }
}
