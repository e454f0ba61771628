/*
 * Shows a saturation and brightness square for one hue, lets the user drag a crosshair over it,
 * and draws a bubble filled with the selected color above the crosshair. drawPanel renders the
 * square into a cached bitmap and renders it again only when the hue changes. It then draws the
 * crosshair and the bubble at the point given by saturationValueToPoint. Touches pass through
 * onTouchEvent, handleTouch and touchToSaturationValue, which update saturation and brightness and
 * report the full ARGB color to the listener. The hue is set from outside with setHue or setColor,
 * and the bubble bitmaps are decoded in init, which the constructors run before any draw.
 */
package com.dalrivio.lite.ui.color;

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

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;

public class ExtractColorView extends View {
    public float bottomMargin = CoreUtils.dpToPixel(32.0f);
    public float horizontalMargin = CoreUtils.dpToPixel(32.0f);
    public float cornerRadius = 20f;
    public Paint shaderPaint = new Paint();
    public Paint crosshairPaint = new Paint();
    public Paint borderPaint = new Paint();
    public BitmapCache colorCache = null;
    public Shader lightnessShader = null;
    public Shader saturationShader = null;
    public RectF panelRect = new RectF();
    public RectF maskBounds = new RectF();
    public int alpha = 0xFF;
    public float hue = 180f;
    public float saturation = 0f;
    public float brightness = 1f;
    public OnColorChangedListener colorChangedListener = null;
    public PointF touchPoint = new PointF();
    public Paint bubblePaint = new Paint();
    public Bitmap bubbleMask;
    public Bitmap bubbleFrame;
    public Xfermode maskXfermode;
    public boolean moving = false;

    public ExtractColorView(Context context) {
        this(context, null, 0);
    }

    public ExtractColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtractColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void drawPanel(Canvas canvas) {
        if (panelRect.isEmpty()) {
            // The panel rectangle is fixed at the first draw from the view size at that time, with
            // a 32dp margin on the left, right and bottom plus a 32dp top offset written inline.
            panelRect.set(horizontalMargin, CoreUtils.dpToPixel(32.0f), getWidth() - horizontalMargin, getHeight() - bottomMargin);
        }
        if (lightnessShader == null) {
            // A vertical gradient from white at the top to black at the bottom; it depends only on
            // the panel height, so it is built once and reused for every hue.
            lightnessShader = new LinearGradient(0, 0, 0, panelRect.height(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        if (colorCache == null){
            colorCache = new BitmapCache();
        }
        // The panel is rendered on the first draw and re-rendered only when the hue differs from
        // the last rendered one.
        if (colorCache!=null&&(colorCache.bitmap == null || colorCache.cachedHue != hue)) {
            if (colorCache.bitmap == null){
                colorCache.bitmap = Bitmap.createBitmap((int) panelRect.width(), (int) panelRect.height(), Bitmap.Config.ARGB_8888);
            }
            if (colorCache.canvas==null){
                colorCache.canvas = new Canvas(colorCache.bitmap);
            }
            final int start = Color.WHITE;
            final int end = Color.HSVToColor(new float[]{hue, 1f, 1f});

            // A horizontal gradient from white to the pure hue; multiplied with the vertical
            // white-to-black gradient it gives white at top-left, the pure hue at top-right and
            // black along the bottom, matching saturation on x and brightness on y.
            saturationShader = new LinearGradient(0, 0, panelRect.width(), 0, start, end, Shader.TileMode.CLAMP);
            if (lightnessShader != null) {
                ComposeShader shader = new ComposeShader(lightnessShader, saturationShader, PorterDuff.Mode.MULTIPLY);
                shaderPaint.setShader(shader);
            }
            // Each re-render repaints the same rounded shape in place on the reused bitmap, so the
            // opaque fill covers the previous hue's panel while the corners stay as before.
            maskBounds.set(0, 0, colorCache.bitmap.getWidth(), colorCache.bitmap.getHeight());
            colorCache.canvas.drawRoundRect(maskBounds, cornerRadius, cornerRadius, shaderPaint);
            colorCache.cachedHue = hue;
        }
        if (colorCache!=null&&colorCache.getBitmap() != null) {
            // The panel bitmap is scaled into panelRect, then a stroked border with the same
            // corner radius is drawn over its edge.
            canvas.drawBitmap(colorCache.bitmap, null, panelRect, null);
            canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, borderPaint);
        }

        final PointF p = saturationValueToPoint(saturation, brightness);
        //十字叉准星
        canvas.drawLine(p.x - 16f, p.y, p.x - 6f, p.y, crosshairPaint);
        canvas.drawLine(p.x + 6f, p.y, p.x + 16f, p.y, crosshairPaint);
        canvas.drawLine(p.x, p.y - 16f, p.x, p.y - 6f, crosshairPaint);
        canvas.drawLine(p.x, p.y + 6f, p.x, p.y + 16f, crosshairPaint);

        //颜色气泡
        RectF bubbleRect = new RectF(p.x - bubbleFrame.getWidth() / 2f, p.y - bubbleFrame.getHeight() - 26f, p.x + bubbleFrame.getWidth() / 2f, p.y - 26f);
        // The layer keeps the DST_IN masking limited to the color fill; its bounds extend 100
        // pixels beyond each edge of the view.
        final int count = canvas.saveLayer(-100, -100, getWidth() + 100, getHeight() + 100, bubblePaint);
        bubblePaint.setColor(getColor());
        // The color fill is inset 2 pixels on each side, and DST_IN against bubbleMask keeps it
        // only where the mask is opaque; the frame bitmap is drawn after the layer is restored, so
        // it sits on top without masking.
        RectF tempRect = new RectF(bubbleRect.left + 2, bubbleRect.top + 2, bubbleRect.right - 2, bubbleRect.bottom - 2);
        canvas.drawRect(tempRect, bubblePaint);
        bubblePaint.setXfermode(maskXfermode);
        canvas.drawBitmap(bubbleMask, null, bubbleRect, bubblePaint);
        bubblePaint.setXfermode(null);
        canvas.restoreToCount(count);
        canvas.drawBitmap(bubbleFrame, null, bubbleRect, bubblePaint);
    }

    public final void init(Context context) {
        crosshairPaint.setAntiAlias(true);
        crosshairPaint.setStyle(Paint.Style.FILL);
        crosshairPaint.setStrokeWidth(4f);
        crosshairPaint.setColor(Color.WHITE);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(getResources().getColor(R.color.velite_rb_intercept_bg_n));

        bubblePaint.setAntiAlias(true);
        bubblePaint.setStrokeWidth(1f);
        bubblePaint.setStyle(Paint.Style.FILL);

        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        bubbleMask = BitmapFactory.decodeResource(getResources(), R.drawable.velite_ic_selectle_coloe_bubble);
        bubbleFrame = BitmapFactory.decodeResource(getResources(), R.drawable.velite_ic_selectle_coloe_bubble_p);
    }

    public boolean getMoving() {
        return moving;
    }

    public final boolean handleTouch(MotionEvent event) {

        // As in the hue strip, this test uses the ACTION_DOWN position, so a drag that begins
        // inside keeps updating outside the panel while touchToSaturationValue pins the
        // coordinates to its edges.
        if (!panelRect.contains(touchPoint.x, touchPoint.y)) {
            return false;
        }
        // moving becomes true on the first accepted touch and is cleared only through setMove.
        moving = true;
        float[] s = touchToSaturationValue(event.getX(), event.getY());
        saturation = s[0];
        brightness = s[1];
        return true;
    }

    public final float[] touchToSaturationValue(float x, float y) {
        final float width = panelRect.width();
        final float height = panelRect.height();

        // For example, left 32 and width 200 with x 132 give 100 and saturation 0.5; top 32 and
        // height 100 with y 57 give 25 and value 1 - 0.25 = 0.75; points outside pin to 0 or 1.
        x = x < panelRect.left ? 0 : x > panelRect.right ? width : x - panelRect.left;
        y = y < panelRect.top ? 0 : y > panelRect.bottom ? height : y - panelRect.top;
        float saturation = 1 / width * x;
        float value = 1f - 1 / height * y;

        return new float[]{saturation, value};
    }

    public final PointF saturationValueToPoint(float saturation, float value) {
        final float height = panelRect.height();
        final float width = panelRect.width();
        final PointF point = new PointF();

        // The inverse of touchToSaturationValue: on that same panel, saturation 0.5 and value 0.75
        // map back to (132, 57).
        point.x = saturation * width + panelRect.left;
        point.y = (1f - value) * height + panelRect.top;
        return point;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, saturation, brightness});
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
        if (update) {
            // fromUser is true only for ACTION_UP and ACTION_CANCEL, so the listener can tell the
            // end of a gesture from the moves before it.
            final boolean fromUser = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
            if (colorChangedListener != null) {
                colorChangedListener.onColorChange(Color.HSVToColor(alpha, new float[]{hue, saturation, brightness}), fromUser);
            }
            invalidate();
            // Events that changed the color are consumed; a down outside the panel falls through
            // to the default View handling.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The RGB part is converted to HSV and the alpha is kept separately; a hue different from
     * cachedHue makes the next draw render the panel again.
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

    /**
     * The hue is clamped to 0..360, so 400 becomes 360 and -5 becomes 0; a changed value renders
     * the cached panel again on the next draw.
     */
    public void setHue(float hue) {
        this.hue = Math.min(360f, Math.max(0f, hue));
        invalidate();
    }

    public void setMove(boolean moving) {
        this.moving = moving;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    public interface OnColorChangedListener {
        void onColorChange(int color, boolean fromUser);
    }

    /**
     * Holds the panel bitmap, its canvas and the hue it was last rendered for; drawPanel creates
     * it once and reuses the bitmap and canvas for each later render.
     */
    public class BitmapCache {
        public Canvas canvas = null;
        public Bitmap bitmap = null;
        public float cachedHue = 0f;

        private BitmapCache() {}

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
