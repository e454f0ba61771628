/*
 * Shows a picture through two matrices: baseMatrix fits the drawable centred in the view and is
 * rebuilt when the drawable or the size changes, while userMatrix holds zoom and pan in view
 * pixels. apply multiplies them into drawMatrix for the image view, so each change to either must
 * be followed by apply. Touches feed a scale detector (only while zoomable) and a gesture detector
 * for panning and confirmed taps.
 */
package com.pelvovik.demo.picture.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture editor's preview: the picture fitted into the view, which the user may zoom with two
 * fingers (between the minimum scale and 3x) and pan. A tap is reported with its position.
 */
public class PhotoView extends AppCompatImageView {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    /**
     * Only the user's zoom and pan; its x scale is what getScale reports, 1 meaning the fitted
     * size.
     */
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Lower bound for pinching and setScale; changing it does not alter the current zoom.
     */
    private float minimumScale = 1f;
    private boolean zoomable = true;
    private OnViewTapListener tapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // At scale 2.5 a pinch factor of 1.5 asks for 3.75, is clamped to 3, so userMatrix
                // is scaled by 1.2 about the fingers' focus point.
                float target = Math.max(minimumScale, Math.min(MAX_SCALE, scale * factor));
                userMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances run against the finger, so negating them moves the picture with
                // it; panning works even with zoom off, since this detector gets every touch.
                userMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.tapListener = listener;
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            // Turning zoom off also drops any pan, back to the plain fit.
            userMatrix.reset();
            apply();
        }
    }

    public float getScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms to scale about the view's centre (animate is accepted; the change is immediate).
     */
    public void setScale(float scale, boolean animate) {
        float target = Math.max(minimumScale, Math.min(MAX_SCALE, scale));
        // Rebuilding from identity discards any pan as well as the old zoom.
        userMatrix.reset();
        userMatrix.postScale(target, target, getWidth() / 2f, getHeight() / 2f);
        apply();
    }

    /**
     * Where the picture is drawn now, in view pixels; null without a picture.
     */
    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // The same RectF is refilled on each call, so one kept by a caller changes on the next
        // call.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can set a drawable before this class's fields exist, so
        // userMatrix may still be null; onSizeChanged builds the fit later.
        if (userMatrix == null) {
            return;
        }
        userMatrix.reset();
        fitBase();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
    }

    private void fitBase() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Without a drawable, a laid-out size or an intrinsic size the base stays identity until a
        // later size change or drawable runs this again.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat puts userMatrix after the fit, so zoom and pan act in view pixels, matching
        // the detectors' focus points and distances.
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Claims every touch so the detectors see whole gestures; ACTION_UP counts as a click for
        // click listeners and accessibility.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
