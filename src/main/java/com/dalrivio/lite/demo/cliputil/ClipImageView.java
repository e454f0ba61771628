package com.dalrivio.lite.demo.cliputil;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The crop view over a clip's preview (lite ClipVideoImgActivity): a still frame of the clip drawn
 * to fill the whole view, which is the crop border. A pinch zooms the frame (never below filling
 * the border) and a drag pans it; the part of the frame left inside the border is the crop.
 * getMatrixRectF gives where the frame is drawn, in the view's pixels (its left and top are zero
 * or negative), and getClipBorder the border.
 */
public class ClipImageView extends AppCompatImageView {

    /** Told of a touch going down, each change of zoom or pan, and the end of the gesture. */
    public interface zoomImgListener {
        void onDown();

        void onChange();

        void onZoomEnd(RectF matrixRect, Rect clipBorderRect);
    }

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private zoomImgListener listener;
    private float lastX;
    private float lastY;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepBorderCovered();
                return true;
            }
        });
    }

    public void setZoomImgListener(zoomImgListener listener) {
        this.listener = listener;
    }

    /**
     * The clip's size as shown (width and height swapped for a quarter turn). The border is the
     * view, which the caller's frame layout gives that aspect; a new size drops the zoom.
     */
    public void setMediaSize(int width, int height) {
        resetMatrix();
    }

    /** The crop border: the whole view. */
    public Rect getClipBorder() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    /** Where the frame is drawn, in the view's pixels; empty while there is no frame. */
    public RectF getMatrixRectF() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /** The frame scaled to fill the border exactly, as no crop. */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        matrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            matrix.setScale(getWidth() / (float) drawable.getIntrinsicWidth(),
                    getHeight() / (float) drawable.getIntrinsicHeight());
        }
        setImageMatrix(matrix);
    }

    /** No zoom below the border's size, and no gap between the frame's edges and the border. */
    private void keepBorderCovered() {
        RectF rect = getMatrixRectF();
        if (rect.isEmpty()) {
            return;
        }
        float scale = Math.max(getWidth() / rect.width(), getHeight() / rect.height());
        if (scale > 1) {
            matrix.postScale(scale, scale);
            rect = getMatrixRectF();
        }
        float dx = rect.left > 0 ? -rect.left : Math.max(0, getWidth() - rect.right);
        float dy = rect.top > 0 ? -rect.top : Math.max(0, getHeight() - rect.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (listener != null) {
                    listener.onDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepBorderCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                if (listener != null) {
                    listener.onChange();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down goes on panning from where it is.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(left);
                lastY = event.getY(left);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onZoomEnd(getMatrixRectF(), getClipBorder());
                }
                break;
            default:
                break;
        }
        return true;
    }
}
