/*
 * HSV colour picker. The view draws a rounded saturation/value square for the current hue, with a
 * crosshair at the current saturation and value and a bubble above it filled with the current
 * colour. The square is rendered into an offscreen bitmap and redrawn only when the hue changes. A
 * touch that goes down inside the square maps finger positions to saturation and value through
 * pointToSv, and reports the ARGB colour to the listener, marked finished on up or cancel.
 * setColor and setHue change the state from outside. recycleBitmaps frees the bitmaps and sets
 * released, after which onDraw draws nothing.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class ExtractColorView extends View {
    /**
     * Pixel insets of the square from the sides and bottom of the view. The top inset is a fixed
     * 32dp in drawPicker.
     */
    public float bottomMargin = CoreUtils.dpToPixel(32);
    public float sideMargin = CoreUtils.dpToPixel(32);
    /**
     * Pixels, used both for rounding the square and for pulling the crosshair in from the left and
     * right edges.
     */
    public float cornerRadius = 8.0f;
    public Paint fillPaint = new Paint();
    public Paint crosshairPaint = new Paint();
    public Paint borderPaint = new Paint();
    /**
     * Holds the rendered square. Its value field records the hue it was drawn for.
     */
    public BitmapCache cache = null;
    public Shader valueShader = null;
    public Shader hueShader = null;
    /**
     * The square in view coordinates. It is set only in drawPicker while empty, so once non-empty
     * it keeps its first size even if the view is resized.
     */
    public RectF colorRect = new RectF();
    public RectF cacheRect = new RectF();
    public int alpha = 255;
    /**
     * Hue is in degrees from 0 to 360; saturation and value run from 0 to 1. The defaults (s 0, v
     * 1) give white.
     */
    public float hue = 180;
    public float saturation = 0;
    public float value = 1.0f;
    public OnColorChangedListener colorListener = null;
    /**
     * Where the current gesture went down. handleTouch tests this point, not the moving finger, so
     * a drag that began inside keeps updating outside the square, clamped by pointToSv.
     */
    public PointF touchPoint = new PointF();

    public Bitmap bubbleBitmap;
    public Bitmap bubblePressedBitmap;
    public Paint bubblePaint = new Paint();
    public Xfermode maskXfermode;

    public boolean moving = false;

    /**
     * When true, onDraw skips all drawing. It is set by recycleBitmaps and on detach, and cleared
     * on attach only if both bubble bitmaps still exist.
     */
    public boolean released = false;

    public class BitmapCache {
        public Canvas canvas = null;
        public Bitmap bitmap = null;
        /**
         * NaN compares unequal to every hue, so the first draw always renders the square.
         */
        public float value = Float.NaN;

        private BitmapCache() {
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Canvas getCanvas() {
            return canvas;
        }

        public float getValue() {
            return value;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setCanvas(Canvas canvas) {
            this.canvas = canvas;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }

    public ExtractColorView(Context context) {
        this(context, null);

    }

    public ExtractColorView(Context context, AttributeSet attr) {
        this(context, attr, 0);

    }

    public ExtractColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        crosshairPaint.setAntiAlias(true);
        crosshairPaint.setStyle(Paint.Style.FILL);
        crosshairPaint.setStrokeWidth(4);
        crosshairPaint.setColor(Color.WHITE);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(getResources().getColor(R.color.select_title_bg));

        bubblePaint.setAntiAlias(true);
        bubblePaint.setStrokeWidth(1);
        bubblePaint.setStyle(Paint.Style.FILL);
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selectle_coloe_bubble);
        bubblePressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selectle_coloe_bubble_p);
    }

    /**
     * Bitmaps are decoded only in the constructor, so after this call the view cannot draw again.
     */
    public final void recycleBitmaps() {
        released = true;
        if (bubbleBitmap != null) {
            bubbleBitmap.recycle();
            bubbleBitmap = null;
        }
        if (bubblePressedBitmap != null) {
            bubblePressedBitmap.recycle();
            bubblePressedBitmap = null;
        }
        if (cache != null) {
            if (cache.bitmap != null && !cache.bitmap.isRecycled()) {
                cache.bitmap.recycle();
            }
            cache = null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        recycleBitmaps();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        released = bubbleBitmap == null || bubblePressedBitmap == null;
    }

    @Override
    public void onDetachedFromWindow() {
        released = true;
        super.onDetachedFromWindow();
    }

    /**
     * Clamps the point into colorRect, then scales it. With left 100, width 200, top 50, height
     * 100, the point (150, 75) gives X 50, so s = 0.25, and Y 25, so v = 0.75. A point left of the
     * rect gives s = 0.
     */
    public final float[] pointToSv(float x, float y) {
        float w = colorRect.width();
        float h = colorRect.height();

        float width = w;
        float height = h;
        float s = 0.0f;
        float v = 0.0f;

        float X = 0.0f;
        float Y = 0.0f;

        if (x < colorRect.left) {
            X = 0.0f;

        } else if (x > colorRect.right) {
            X = w;

        } else {
            X = x - colorRect.left;
        }

        if (y < colorRect.top) {
            Y = 0.0f;

        } else if (y > colorRect.bottom) {
            Y = h;

        } else {
            Y = y - colorRect.top;
        }

        s = 1.0f / width * X;
        v = 1.0f - (1.0f / height * Y);
        return new float[]{s, v};
    }

    /**
     * Inverse of pointToSv: in that rect, s 0.25 and v 0.75 give (150, 75).
     */
    public final PointF svToPoint(float s, float v) {

        float width = (colorRect.width());
        float height = (colorRect.height());

        PointF p = new PointF();

        p.x = (width * s + colorRect.left);
        p.y = (height * (1.0f - v) + colorRect.top);

        return p;
    }

    public boolean isMove() {
        return moving;
    }

    public void setMove(boolean moving) {
        this.moving = moving;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (released) {
            return;
        }
        drawPicker(canvas);
    }

    public final void drawPicker(Canvas canvas) {
        if (colorRect.isEmpty()) {
            colorRect.set(sideMargin, CoreUtils.dpToPixel(32), getWidth() - sideMargin, getHeight() - bottomMargin);
        }

        // Still empty when the view is too small for the margins. Nothing is drawn, and the next
        // draw tries again.
        if (colorRect.isEmpty()) {
            toString();
            return;
        }

        // Vertical gradient from white at the top to black at the bottom of the square, built
        // once.
        if (valueShader == null) {
            valueShader = new LinearGradient(
                    0, 0, 0, colorRect.height(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        if (cache == null) {
            cache = new BitmapCache();
        }

        // Re-renders only when the hue differs from the one cached.
        if (cache != null && cache.getValue() != hue) {
            if (cache.getBitmap() == null) {
                // The bitmap's size is fixed to the square's size at first creation.
                cache.setBitmap(Bitmap.createBitmap((int) colorRect.width(), (int) colorRect.height(), Bitmap.Config.ARGB_8888));
            }
            if (cache.getCanvas() == null) {
                cache.setCanvas(new Canvas(cache.getBitmap()));
            }
            // Horizontal gradient from white to the fully saturated hue. Multiplied by the
            // vertical gradient, it gives white at the top-left, the pure hue at the top-right and
            // black along the bottom.
            int color = Color.HSVToColor(new float[]{hue, 1, 1});
            hueShader = new LinearGradient(
                    0, 0, colorRect.width(), 0, 0xFFFFFFFF, color, Shader.TileMode.CLAMP);
            if (valueShader != null) {

                ComposeShader shader = new ComposeShader(valueShader, hueShader, PorterDuff.Mode.MULTIPLY);
                fillPaint.setShader(shader);
            }

            // Drawn in bitmap coordinates from (0,0), matching the shaders, which also start at 0.
            cacheRect.set(0, 0, cache.getBitmap().getWidth(), cache.getBitmap().getHeight());
            cache.getCanvas().drawRoundRect(cacheRect, cornerRadius, cornerRadius, fillPaint);
            cache.setValue(hue);
        }

        if (cache != null && cache.getBitmap() != null) {
            canvas.drawBitmap(cache.getBitmap(), null, colorRect, null);
            canvas.drawRoundRect(colorRect, cornerRadius, cornerRadius, borderPaint);
        }
        PointF point = svToPoint(saturation, value);
        // Within cornerRadius of the left or right edge, the crosshair moves inward by
        // cornerRadius, and then also vertically if near the top or bottom. Example: radius 8 and
        // x equal to left puts the crosshair at left + 8.
        if (point.x < colorRect.left + cornerRadius) {
            point.offset(cornerRadius, 0);
            if (point.y < colorRect.top + cornerRadius) {
                point.offset(0, cornerRadius);
            } else if (point.y > colorRect.bottom - cornerRadius) {
                point.offset(0, -cornerRadius);
            }

        } else if (point.x > colorRect.right - cornerRadius) {
            point.offset(-cornerRadius, 0);
            if (point.y < colorRect.top + cornerRadius) {
                point.offset(0, cornerRadius);
            } else if (point.y > colorRect.bottom - cornerRadius) {
                point.offset(0, -cornerRadius);
            }
        }

        // Each of the four arms is 10 px long and starts 6 px from the centre, leaving a gap
        // around the point.
        float shift = 6.0f;
        float leng = 10.0f;
        canvas.drawLine(point.x - shift - leng, point.y, point.x - shift, point.y, crosshairPaint);
        canvas.drawLine(point.x + shift, point.y, point.x + shift + leng, point.y, crosshairPaint);
        canvas.drawLine(point.x, point.y - shift - leng, point.x, point.y - shift, crosshairPaint);
        canvas.drawLine(point.x, point.y + shift, point.x, point.y + shift + leng, crosshairPaint);

        // The bubble is centred over the crosshair, sized by the pressed bitmap, with its bottom
        // 26 px above the point.
        RectF bubbleRect = new RectF(point.x - bubblePressedBitmap.getWidth() / 2.0f,
                point.y - bubblePressedBitmap.getHeight() - 26.0f,
                point.x + bubblePressedBitmap.getWidth() / 2.0f,
                point.y - 26.0f);

        // 支持PorterDuff.Mode.DST_IN真实遮蔽
        int saveCount = canvas.saveLayer(-100, -100, getWidth() + 100, getHeight() + 100, bubblePaint);

        // In the saved layer, the current colour fills the bubble area inset by 2 px. The bubble
        // bitmap drawn with DST_IN then keeps that fill only where the bitmap is opaque. Restoring
        // the layer composites the result, and the pressed bitmap is drawn over it.
        bubblePaint.setColor(getColor());
        RectF rectF = new RectF(bubbleRect.left + 2.0f,
                bubbleRect.top + 2.0f,
                bubbleRect.right - 2.0f,
                bubbleRect.bottom - 2.0f);
        canvas.drawRect(rectF, bubblePaint);

        bubblePaint.setXfermode(maskXfermode);
        canvas.drawBitmap(bubbleBitmap, null, bubbleRect, bubblePaint);
        // Reset so the pressed-bitmap draw and later draws with bubblePaint are not masked.
        bubblePaint.setXfermode(null);

        canvas.restoreToCount(saveCount);
        canvas.drawBitmap(bubblePressedBitmap, null, bubbleRect, bubblePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Down, move, up and cancel are handled here; any other action goes straight to super.
            case MotionEvent.ACTION_DOWN:
                touchPoint.set(event.getX(), event.getY());
                handleTouch(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouch(event);
                break;
            default:
                return super.onTouchEvent(event);
        }

        // True only for a gesture that began inside the square. The listener then gets the colour
        // with the current alpha, with finish true on up or cancel.
        boolean flag = handleTouch(event);

        if (flag) {
            boolean finish = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
            if (colorListener != null) {
                colorListener.onColorChange(Color.HSVToColor(alpha, new float[]{hue, saturation, value}), finish);
            }
            invalidate();
            return true;
        }

        return super.onTouchEvent(event);
    }

    public final boolean handleTouch(MotionEvent event) {
        if (colorRect.contains(touchPoint.x, touchPoint.y)) {
            moving = true;

            float[] f = pointToSv(event.getX(), event.getY());
            saturation = f[0];
            value = f[1];

            return true;
        }

        return false;
    }

    /**
     * Example: 0xFFFF0000 gives hue 0, saturation 1, value 1 and alpha 255. A new hue makes the
     * next draw re-render the cached square.
     */
    public void setColor(int color) {
        int r = Color.red(color);
        int b = Color.blue(color);
        int g = Color.green(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        alpha = Color.alpha(color);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        invalidate();
    }

    public void setHue(float hue) {
        // Clamped to 0–360: for example, 400 becomes 360 and -5 becomes 0.
        this.hue = Math.min(360f, Math.max(0.0f, hue));
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, saturation, value});
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorListener = listener;
    }

    public interface OnColorChangedListener {
        void onColorChange(int color, boolean finish);
    }
}
