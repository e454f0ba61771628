/*
 * Horizontal hue picker: draws a hue gradient at full saturation and value, with hue falling from
 * the left edge to the right, and a circle at the x of the current hue. drawPanel fixes panelRect
 * and renders the gradient into a cached bitmap on the first draw. Each later draw scales that
 * bitmap into panelRect and places the indicator through hueToPoint. onTouchEvent sends each
 * gesture event to handleTouch, which accepts the gesture only if its ACTION_DOWN point lay inside
 * panelRect and then converts the current x with xToHue. The new hue reaches the listener, and a
 * redraw follows, only when a listener is set.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class ColorPickerHuePanelView extends View {

    /**
     * initPaints sets this to 6dp. leftInset is the horizontal inset, in raw pixels.
     */
    public float topInset = 0f;
    public float leftInset = 10f;

    /**
     * Only the center of indicatorRect is used, so the drawn circle always has a radius of 24 px
     * whatever this value is.
     */
    public float indicatorHalfWidth = 10f;
    public float cornerRadius = 10f;

    public Paint indicatorPaint = new Paint();
    /**
     * Created on the first draw. Nothing in this class clears it, so the gradient keeps the size
     * the panel had then.
     */
    public BitmapCache hueCache = null;

    public Paint layerPaint = new Paint();
    public PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Holds a rounded rect filled with whatever color indicatorPaint has when the mask is first
     * built.
     */
    public BitmapCache maskCache = null;

    public RectF panelRect = new RectF();
    public RectF maskRect = new RectF();
    public RectF indicatorRect = new RectF();

    /**
     * hue positions and colors the indicator and is the value the listener receives. setColor
     * stores all four.
     */
    public int alpha = 0xFF;
    public float hue = 180f;
    public float saturation = 0.5f;
    public float value = 0.5f;

    public OnHueChangedListener hueChangedListener = null;

    /**
     * handleTouch tests this point, not the current one, so a drag that starts inside the panel
     * keeps changing hue after leaving it.
     */
    public PointF touchDownPoint = new PointF();

    public ColorPickerHuePanelView(Context context) {
        this(context, null);
    }

    public ColorPickerHuePanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerHuePanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }


    public final void drawPanel(Canvas canvas) {
        // Set only while empty, so later size changes do not move the panel.
        if (panelRect.isEmpty()) {
            panelRect.set(leftInset, topInset, getWidth() - leftInset, getHeight() - topInset);
        }
        if (hueCache == null) {
            hueCache = new BitmapCache();
            Bitmap bm = Bitmap.createBitmap((int) panelRect.width(), (int) panelRect.height(), Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bm);
            hueCache.bitmap = bm;

            //画色相背景颜色
            int count = (int) (panelRect.width() + 0.5f);
            int[] huepanelColors = new int[count];
            float step = 360f / count;
            int[] hues = new int[count + 1];
            float[] hsv = new float[]{0f, 1f, 1f};
            for (int i = 0; i < hues.length; i++) {
                hsv[0] = 360f - i * step % 360f;
                if (hsv[0] == 360f) {
                    hsv[0] = 359f;
                }
                hues[i] = Color.HSVToColor(hsv);
            }
            // A null positions array spaces the stops evenly across the bitmap width.
            Shader shader = new LinearGradient(0, 0, bm.getWidth(), 0, hues, null, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            tempC.drawRect(new RectF(0, 0, getWidth(), getHeight()), paint);
        }

        if (maskCache == null) {
            maskCache = new BitmapCache();
            maskCache.bitmap = Bitmap.createBitmap((int) panelRect.width(), (int) panelRect.height(), Bitmap.Config.ARGB_8888);
            if (maskCache.bitmap != null) {
                Canvas tempCanvas = new Canvas(maskCache.bitmap);
                maskRect.set(0, 0, maskCache.bitmap.getWidth(), maskCache.bitmap.getHeight());
                tempCanvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, indicatorPaint);
            }
        }

        if (hueCache.bitmap != null) {
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint);
            canvas.drawBitmap(hueCache.bitmap, null, panelRect, layerPaint);
            canvas.restoreToCount(saveCount);
        }

        //draw indicator
        PointF point = hueToPoint(hue);
        indicatorPaint.setColor(Color.HSVToColor(alpha, new float[]{hue, 1f, 1f}));
        indicatorRect.set(point.x - indicatorHalfWidth, topInset / 2f, point.x + indicatorHalfWidth, getHeight() - topInset / 2f);
        canvas.drawCircle(indicatorRect.centerX(), indicatorRect.centerY(), 24, indicatorPaint);

    }

    /**
     * Inverse of xToHue. With left 10 and width 300, hue 180 gives x = 300 - 150 + 10 = 160.
     */
    public final PointF hueToPoint(float hue) {
        float width = panelRect.width();
        PointF point = new PointF();
        point.x = width - (hue * width / 360f) + panelRect.left;
        point.y = panelRect.centerY();
        return point;
    }

    public final void initPaints(Context context) {
        topInset = CoreUtils.dip2px(context , 6f);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeWidth(4f);
        // This initial color is what the mask bitmap is filled with, because drawPanel builds the
        // mask before it sets the indicator color.
        indicatorPaint.setColor(getResources().getColor(R.color.transparent_black20));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPanel(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        boolean update = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.set(event.getX(), event.getY());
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
            default:
                break;
        }

        // Without a listener, touches still change hue, but nothing is redrawn and the event goes
        // to super.
        if (update && hueChangedListener != null) {
            hueChangedListener.onHueChange(hue);
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }


    /**
     * Only the down point decides whether a touch counts. The current event supplies the x.
     */
    public final boolean handleTouch(MotionEvent event) {
        boolean handle = false;
        PointF point = touchDownPoint;
        if (point.x >= panelRect.left && point.x <= panelRect.right && point.y >= panelRect.top && point.y <= panelRect.bottom) {
            hue = xToHue(event.getX());
            handle = true;
        }
        return handle;
    }

    /**
     * x is clamped to the panel, so the left edge maps to 360 and the right edge to 0. With left
     * 10 and width 300, x = 160 gives 360 - 150 * 360 / 300 = 180.
     */
    public final float xToHue(float x) {
        float width = panelRect.width();
        if (x < panelRect.left)
            x = 0f;
        else if (x > panelRect.right) {
            x = width;
        } else {
            x = x - panelRect.left;
        }
        return 360f - (x * 360f / width);
    }

    public interface OnHueChangedListener {
        void onHueChange(float hue);
    }

    /**
     * Redraws without notifying the listener.
     */
    public void setColor(int color){
        int r = Color.red(color);
        int b = Color.blue(color);
        int g = Color.green(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(r,g,b,hsv);
        alpha = Color.alpha(color);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        invalidate();
    }

    public void setOnHueChangedListener(OnHueChangedListener hueChangedListener) {
        this.hueChangedListener = hueChangedListener;
    }

    /**
     * Holder for a lazily created bitmap. The private constructor limits creation to the enclosing
     * view.
     */
    public class BitmapCache {
        public Bitmap bitmap = null;

        private BitmapCache() {}
    }
}
