/*
 * Draws the picture as the shared EditDataModel says (rotation, mirroring, background colour) and
 * lets the user edit the model's crop rect, stored as fractions of the turned picture. Each frame
 * layoutImage fits the turned picture into the view and keeps it in imageRect, which drawing and
 * touch handling both use to convert fractions to view pixels. setDataModel must come before
 * setBitmap for setBitmap to record the state restore puts back.
 */
package com.pelvovik.demo.picture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.demo.picture.EditDataModel;

/**
 * The crop screen of the picture editor: the picture as the model turns and mirrors it, on the
 * model's background colour, with the crop rect (fractions of the picture) over it. Dragging a
 * corner of the rect or the rect itself changes the model's crop rect.
 */
public class CropView extends View {

    public interface Listener {
        /** The user changed the crop rect. */
        void onChange();
    }

    /**
     * Smallest crop width or height, as a fraction of the picture, that dragging a corner allows.
     */
    private static final float MIN_SIZE = 0.1f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half the side of the square around each corner that catches a touch, e.g. 72px at density 3.
     */
    private final float touchSlop;

    private Bitmap bitmap;
    private EditDataModel dataModel;
    private Listener listener;
    private RectF savedCrop;
    private float savedRotation;
    private boolean savedFlipX;
    private boolean savedFlipY;
    private int savedColor;

    /** where the picture is drawn, in view pixels (after rotation) */
    private final RectF imageRect = new RectF();
    /**
     * -1 no drag; 0 to 3 the corners top-left, top-right, bottom-left, bottom-right; 4 the whole
     * rect.
     */
    private int corner = -1;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
        cornerPaint.setColor(Color.WHITE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDataModel(EditDataModel dataModel) {
        this.dataModel = dataModel;
        invalidate();
    }

    /**
     * The picture to crop; the model's crop state now is what restore() returns to.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (dataModel != null) {
            RectF crop = dataModel.getCropRect();
            savedCrop = crop != null ? new RectF(crop) : null;
            savedRotation = dataModel.getRotation();
            savedFlipX = dataModel.isFlipX();
            savedFlipY = dataModel.isFlipY();
            savedColor = dataModel.getColor();
        }
        invalidate();
    }

    /**
     * Redraws after the model changed (0 crop reset, 1 mirror, 2 rotation, 3 proportion,
     * 4 background colour).
     */
    public void refresh(int what) {
        // The kind of change is not used: onDraw reads everything from the model, so redrawing
        // covers every kind.
        invalidate();
    }

    /** Puts back the crop state the model had when the picture was set. */
    public void restore() {
        if (dataModel == null) {
            return;
        }
        // With no saved rect the model's current crop rect is left as it is.
        if (savedCrop != null) {
            dataModel.setCropRect(new RectF(savedCrop));
        }
        dataModel.setRotation(savedRotation);
        dataModel.setFlipX(savedFlipX);
        dataModel.setFlipY(savedFlipY);
        dataModel.setColor(savedColor);
        invalidate();
    }

    public void release() {
        bitmap = null;
        listener = null;
    }

    private boolean turned() {
        // Odd quarter turns swap width and height: 90 and 270 give 1 and 3, -90 gives -1, all odd;
        // 180 gives 2.
        return dataModel != null && Math.round(dataModel.getRotation() / 90f) % 2 != 0;
    }

    private void layoutImage() {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        if (turned()) {
            float t = bw;
            bw = bh;
            bh = t;
        }
        // E.g. a 4000x3000 picture turned 90 in a 1080x1500 view counts as 3000x4000: scale
        // min(0.36, 0.375) = 0.36, giving 1080x1440 with top 30.
        float scale = Math.min(getWidth() / bw, getHeight() / bh);
        float w = bw * scale, h = bh * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    private RectF cropInView() {
        RectF crop = dataModel.getCropRect();
        if (crop == null) {
            crop = new RectF(0, 0, 1, 1);
        }
        return new RectF(imageRect.left + crop.left * imageRect.width(), imageRect.top + crop.top * imageRect.height(),
                imageRect.left + crop.right * imageRect.width(), imageRect.top + crop.bottom * imageRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled() || dataModel == null) {
            return;
        }
        layoutImage();
        canvas.drawColor(dataModel.getColor());
        Matrix matrix = new Matrix();
        // When turned the rect's width matches the bitmap's height, so both branches give the same
        // scale, e.g. 1080 / 3000 = 0.36.
        float scale = turned() ? imageRect.width() / bitmap.getHeight() : imageRect.width() / bitmap.getWidth();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        // Mirroring comes before rotation, so it flips along the bitmap's own axes about its
        // centre.
        matrix.postScale(dataModel.isFlipX() ? -scale : scale, dataModel.isFlipY() ? -scale : scale);
        matrix.postRotate(dataModel.getRotation());
        matrix.postTranslate(imageRect.centerX(), imageRect.centerY());
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        RectF crop = cropInView();
        // Four bands darken everything outside the crop rect without overlapping.
        canvas.drawRect(0, 0, getWidth(), crop.top, shadePaint);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, shadePaint);
        canvas.drawRect(crop, framePaint);
        float r = touchSlop / 4;
        canvas.drawCircle(crop.left, crop.top, r, cornerPaint);
        canvas.drawCircle(crop.right, crop.top, r, cornerPaint);
        canvas.drawCircle(crop.left, crop.bottom, r, cornerPaint);
        canvas.drawCircle(crop.right, crop.bottom, r, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // imageRect is only filled in onDraw, so touches before the first draw are refused.
        if (bitmap == null || dataModel == null || imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RectF crop = cropInView();
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
                corner = -1;
                // Corners are tested in order, so when a small rect puts several in reach the
                // earliest wins.
                for (int i = 0; i < corners.length; i++) {
                    if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop) {
                        corner = i;
                        break;
                    }
                }
                if (corner == -1 && crop.contains(x, y)) {
                    corner = 4;
                }
                lastX = x;
                lastY = y;
                // Returning false on a miss means this view gets no more events of the gesture.
                return corner != -1;
            }
            case MotionEvent.ACTION_MOVE: {
                // Finger movement as fractions of the picture: 54px across a 1080px-wide rect is
                // 0.05.
                float dx = (x - lastX) / imageRect.width(), dy = (y - lastY) / imageRect.height();
                lastX = x;
                lastY = y;
                // Edits a copy and stores it, so the model's rect is not changed in place.
                RectF crop = dataModel.getCropRect() != null ? new RectF(dataModel.getCropRect()) : new RectF(0, 0, 1, 1);
                if (corner == 4) {
                    // Keeps the rect inside the picture: a rect from 0.2 to 0.8 pushed right by
                    // 0.3 moves only 0.2 and ends at 1.
                    dx = Math.max(-crop.left, Math.min(1 - crop.right, dx));
                    dy = Math.max(-crop.top, Math.min(1 - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else {
                    // Each dragged edge stays between the picture border and MIN_SIZE from the
                    // opposite edge, e.g. with right at 0.5 left can reach at most 0.4.
                    if (corner == 0 || corner == 2) crop.left = clamp(crop.left + dx, 0, crop.right - MIN_SIZE);
                    if (corner == 1 || corner == 3) crop.right = clamp(crop.right + dx, crop.left + MIN_SIZE, 1);
                    if (corner == 0 || corner == 1) crop.top = clamp(crop.top + dy, 0, crop.bottom - MIN_SIZE);
                    if (corner == 2 || corner == 3) crop.bottom = clamp(crop.bottom + dy, crop.top + MIN_SIZE, 1);
                }
                dataModel.setCropRect(crop);
                if (listener != null) {
                    listener.onChange();
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                performClick();
                corner = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                corner = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
