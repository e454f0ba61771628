/*
 * Stand-in for uCrop's OverlayView (com.yalantis:ucrop is not served on Maven Central): dims
 * the view outside the crop rectangle and frames it. The rectangle keeps the target ratio,
 * centred in the padded view; in freestyle mode its corners can be dragged.
 */
package com.yalantis.ucrop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OverlayView extends View {

    interface OverlayViewChangeListener {
        void onCropRectUpdated(RectF cropRect);
    }

    private final RectF cropViewRect = new RectF();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final float touchSlop;
    private float targetAspectRatio;
    private boolean freestyleCropEnabled;
    private int draggedCorner = -1;
    private OverlayViewChangeListener overlayViewChangeListener;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x8C000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        touchSlop = 24 * getResources().getDisplayMetrics().density;
    }

    void setOverlayViewChangeListener(OverlayViewChangeListener listener) {
        overlayViewChangeListener = listener;
    }

    public boolean isFreestyleCropEnabled() {
        return freestyleCropEnabled;
    }

    public void setFreestyleCropEnabled(boolean freestyleCropEnabled) {
        this.freestyleCropEnabled = freestyleCropEnabled;
    }

    public RectF getCropViewRect() {
        return cropViewRect;
    }

    /** Fits a rectangle of the given width/height ratio (0: the whole padded view) and centres it. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        setupCropBounds();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            setupCropBounds();
        }
    }

    private void setupCropBounds() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cropWidth = width;
        float cropHeight = height;
        if (targetAspectRatio > 0) {
            if (width / height > targetAspectRatio) {
                cropWidth = height * targetAspectRatio;
            } else {
                cropHeight = width / targetAspectRatio;
            }
        }
        float left = getPaddingLeft() + (width - cropWidth) / 2f;
        float top = getPaddingTop() + (height - cropHeight) / 2f;
        cropViewRect.set(left, top, left + cropWidth, top + cropHeight);
        notifyCropRect();
    }

    private void notifyCropRect() {
        if (overlayViewChangeListener != null) {
            overlayViewChangeListener.onCropRectUpdated(cropViewRect);
        }
        invalidate();
    }

    /**
     * Only the dimmed surround and a plain frame are drawn; uCrop's OverlayView also draws a crop
     * grid by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRect(cropViewRect, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        canvas.drawRect(cropViewRect, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only corners can be dragged here; in uCrop's freestyle mode a touch inside the rectangle
        // also moves the whole rectangle.
        if (!freestyleCropEnabled || cropViewRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedCorner = cornerAt(x, y);
                return draggedCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (draggedCorner < 0) {
                    return false;
                }
                float minSize = touchSlop * 2;
                // corners: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left
                if (draggedCorner == 0 || draggedCorner == 3) {
                    cropViewRect.left = Math.max(getPaddingLeft(), Math.min(x, cropViewRect.right - minSize));
                } else {
                    cropViewRect.right = Math.min(getWidth() - getPaddingRight(), Math.max(x, cropViewRect.left + minSize));
                }
                if (draggedCorner == 0 || draggedCorner == 1) {
                    cropViewRect.top = Math.max(getPaddingTop(), Math.min(y, cropViewRect.bottom - minSize));
                } else {
                    cropViewRect.bottom = Math.min(getHeight() - getPaddingBottom(), Math.max(y, cropViewRect.top + minSize));
                }
                // The image view is told of the new rectangle on every move, so it rewraps the
                // image each time, while uCrop's OverlayView reports the rectangle when the finger
                // lifts.
                notifyCropRect();
                return true;
            default:
                draggedCorner = -1;
                return false;
        }
    }

    private int cornerAt(float x, float y) {
        float[] xs = {cropViewRect.left, cropViewRect.right, cropViewRect.right, cropViewRect.left};
        float[] ys = {cropViewRect.top, cropViewRect.top, cropViewRect.bottom, cropViewRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - xs[i], y - ys[i]) <= touchSlop) {
                return i;
            }
        }
        return -1;
    }
}
