/*
 * Lets the user pick a color by touching a rotated, cropped image that is drawn underneath by
 * other code, since this view draws only a crosshair and a magnifier bubble. setSourceImage copies
 * the bitmap and stores the crop's center, its top-left offset and a rotation angle, all in view
 * pixels. onTouchEvent undoes the rotation about that center, subtracts the crop offset, clamps
 * into the bitmap and samples the pixel, then rotates the clamped point back to place the
 * crosshair. onDraw paints a bubble filled with the sampled color, and a Handler message hides it
 * one second after the finger lifts.
 */
package com.dalrivio.lite.ui.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalrivio.lite.R;

public class TextColorpickerView extends View {
    public Bitmap sourceBitmap;//原始图
    public Paint paint;
    public Point selectedPoint;//绘制的十字中心点
    /**
     * Crop center in view pixels and the pivot for every rotation in onTouchEvent.
     */
    public float[] centerCoords;
    public Matrix rotateMatrix;
    public float rotationAngle = 0f;
    public ColorListener listener;
    public Bitmap bubbleBitmap, bubblePressedBitmap;
    public PorterDuffXfermode xfermode;
    public int selectedColor = Color.WHITE;
    /**
     * Crop's top-left corner in view pixels; subtracting it turns view coordinates into bitmap
     * pixel coordinates.
     */
    public float offsetX, offsetY;
    /**
     * Whether onDraw paints the bubble above the crosshair; cleared by message 45 and set again on
     * touch down.
     */
    public boolean zoomShown = true;

    public interface ColorListener {
        void onColorSelected(int color);

        void onUp();
    }

    public TextColorpickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TextColorpickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Returns 0 (transparent) while no bitmap is set; coordinates must lie inside the bitmap.
     */
    public final int pixelAt(int x, int y) {
        if (sourceBitmap != null) {
            return sourceBitmap.getPixel(x, y);
        }
        return 0;
    }

    public final void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.FILL);
        centerCoords = new float[2];
        selectedPoint = new Point(500, 500);
        rotateMatrix = new Matrix();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.velite_ic_selectle_coloe_bubble);
        bubblePressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.velite_ic_selectle_coloe_bubble_p);
    }


    /**
     * cropRect is normalized, 0 to 1, and is scaled by maxWidth and maxHeight; a null or empty
     * rect means the whole area. For example a crop of 0.25..0.75 with maxWidth 1000 gives center
     * x 500 and offset x 250, so the first sample is bitmap pixel x 250.
     */
    public void setSourceImage(Bitmap bitmap, float angle, RectF cropRect, int maxWidth, int maxHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.sourceBitmap = Bitmap.createBitmap(bitmap);
        if (cropRect == null || cropRect.isEmpty()) {
            cropRect = new RectF(0, 0, 1, 1);
        }

        centerCoords[0] = cropRect.centerX() * maxWidth;
        centerCoords[1] = cropRect.centerY() * maxHeight;
        selectedPoint.set((int) centerCoords[0], (int) centerCoords[1]);

        // crop rect left-top
        offsetX = cropRect.left * maxWidth;
        offsetY = cropRect.top * maxHeight;

        selectedColor = pixelAt((int) (centerCoords[0] - offsetX), (int) (centerCoords[1] - offsetY));
        // Adding 360 makes a negative remainder positive: angle -90 becomes 270 and rotationAngle
        // 90; angle 450 becomes 450 and rotationAngle 270; angle 0 gives 360, the same as no
        // rotation.
        angle = angle % 360f + 360f;
        rotationAngle = 360 - angle % 360;

        invalidate();
    }

    public int getColor() {
        return pixelAt(selectedPoint.x, selectedPoint.y);
    }

    public int getSelectColor() {
        return selectedColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            paint.setColor(Color.WHITE);
            canvas.drawLine(selectedPoint.x - 16, selectedPoint.y, selectedPoint.x - 6, selectedPoint.y, paint);
            canvas.drawLine(selectedPoint.x + 6, selectedPoint.y, selectedPoint.x + 16, selectedPoint.y, paint);

            canvas.drawLine(selectedPoint.x, selectedPoint.y - 16, selectedPoint.x, selectedPoint.y - 6, paint);
            canvas.drawLine(selectedPoint.x, selectedPoint.y + 6, selectedPoint.x, selectedPoint.y + 16, paint);
            if (!zoomShown) {
                return;
            }

            // Bubble is as wide as the pressed bitmap, centered on the point, with its bottom 52
            // px above the point.
            RectF rect = new RectF(selectedPoint.x - bubblePressedBitmap.getWidth() / 2f,
                    selectedPoint.y - bubblePressedBitmap.getHeight() - 52,
                    selectedPoint.x + bubblePressedBitmap.getWidth() / 2f,
                    selectedPoint.y - 52);

            int w = getWidth();
            int h = getHeight();

            // An offscreen layer is needed so DST_IN masks only the color rectangle and not what
            // is already on the canvas.
            int id = canvas.saveLayer(-300, -300, w + 300, h + 300, paint, Canvas.ALL_SAVE_FLAG);
            paint.setColor(selectedColor);
            // The fill is inset 2 px so it stays inside the bubble outline.
            RectF n = new RectF(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2);
            canvas.drawRect(n, paint);
            // DST_IN keeps the color only where the bubble bitmap is opaque, cutting the rectangle
            // to the bubble's shape.
            paint.setXfermode(xfermode);
            canvas.drawBitmap(bubbleBitmap, null, rect, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(id);

            // The paint still holds the selected color's alpha, so it is reset to draw the overlay
            // fully opaque.
            paint.setAlpha(255);
            canvas.drawBitmap(bubblePressedBitmap, null, rect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX(), y = (int) event.getY();
        rotateMatrix.reset();
        // Rotating by -rotationAngle about the crop center maps the touch back into unrotated
        // image space.
        rotateMatrix.setRotate(-rotationAngle, centerCoords[0], centerCoords[1]);
        float[] pts = new float[]{x, y};
        float[] pts1 = new float[2];
        rotateMatrix.mapPoints(pts1, pts);

        // Clamping keeps the sample inside the bitmap, so a touch outside the image picks the
        // nearest edge pixel.
        final int pixelX = (int) Math.max(0, Math.min(sourceBitmap.getWidth() - 1, pts1[0] - offsetX));
        final int pixelY = (int) Math.max(0, Math.min(sourceBitmap.getHeight() - 1, pts1[1] - offsetY));

        selectedColor = pixelAt(pixelX, pixelY);
        int x1 = (int) (pixelX + offsetX);
        int y1 = (int) (pixelY + offsetY);
        pts[0] = x1;
        pts[1] = y1;

        // Rotating the clamped point forward again makes the crosshair stop at the image edge
        // instead of following the finger off it.
        rotateMatrix.reset();
        rotateMatrix.setRotate(rotationAngle, centerCoords[0], centerCoords[1]);
        rotateMatrix.mapPoints(pts1, pts);

        selectedPoint.set((int) pts1[0], (int) pts1[1]);

        // The listener hears every touch event, moves included, not only the final one.
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        // On up the bubble is hidden after one second; a new down cancels the pending hide and
        // shows it at once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handler.removeMessages(45);
            handler.sendEmptyMessageDelayed(45, 1000);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeMessages(45);
            this.zoomShown = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onUp();
        }
        invalidate();
        return true;
    }

    public void setListener(ColorListener listener) {
        zoomShown = true;
        this.listener = listener;
    }

    public void setShowZoom(boolean show) {
        this.zoomShown = show;
        this.invalidate();
    }

    /**
     * Built at field initialization, so it posts to the looper of the thread that constructs the
     * view; returning false leaves the message to the Handler's own handleMessage.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 45) {
                zoomShown = false;
                invalidate();
            }
            return false;
        }
    });


}
