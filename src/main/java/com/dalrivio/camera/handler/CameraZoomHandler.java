/*
 * Turns pinch gestures into a camera zoom level kept between 1 and maxZoom. Touch events go
 * through onTouch to a ScaleGestureDetector, whose listener rescales currentZoom, pushes it to
 * RecorderCore through applyZoom and then notifies both the ZoomCallback given to the constructor
 * and the Callback set later. initializeZoom has to run first: until it sets a maxZoom above 1,
 * zoomEnabled stays false and pinches are only logged. setCallback has to be called before the
 * first pinch, because applyZoom invokes callback directly.
 */
package com.dalrivio.camera.handler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.RecorderCore;

public class CameraZoomHandler implements ICameraZoomHandler {

    public interface Callback {
        void onZoomChanged(final float newZoom);
    }

    public boolean zoomEnabled = false;
    /**
     * currentZoom starts at 1, the lowest level allowed; maxZoom stays 0 until initializeZoom sets
     * it.
     */
    public float currentZoom = 1f, maxZoom;
    public ScaleGestureDetector scaleDetector;
    public Callback callback;

    public CameraZoomHandler(Context context, final ZoomCallback zoomCallback) {
        final ScaleGestureDetector.OnScaleGestureListener listener =
                new ScaleGestureDetector.OnScaleGestureListener() {

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        final float scale = detector.getScaleFactor();
                        // Factors that are NaN or infinite, a factor of exactly 1 (no change) and
                        // any pinch while zoom is disabled all skip the zoom step and are only
                        // logged.
                        if (!Float.isNaN(scale) && !Float.isInfinite(scale) && scale != 1f
                                && zoomEnabled) {
                            // zoom grows with the square of the pinch factor
                            float newZoom = (float) (currentZoom * Math.pow(scale, 2));
                            // Spreading fingers is capped at maxZoom and pinching in is floored at
                            // 1. Example: currentZoom 2 and maxZoom 4; a scale of 1.5 gives 2 *
                            // 2.25 = 4.5, which is capped to 4, while a scale of 0.5 gives 2 *
                            // 0.25 = 0.5, which is raised to 1.
                            if (scale > 1f) {
                                currentZoom = Math.min(maxZoom, newZoom);
                            } else {
                                currentZoom = Math.max(newZoom, 1f);
                            }

                            applyZoom();
                            zoomCallback.onZoomUpdated();
                        } else {
                            LogUtil.i("CameraZoomHandler", "onScale: " + zoomEnabled + ","
                                    + scale);
                        }
                        // Returning true marks the event as handled, so the detector measures the
                        // next factor from this event instead of accumulating movement.
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        if (zoomEnabled) {
                            zoomCallback.onZoomStart();
                        }
                        // The gesture always continues, but onZoomStart fires only when zoom is
                        // enabled.
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {

                    }
                };
        scaleDetector = new ScaleGestureDetector(context, listener);
    }

    /**
     * Applies the zoom to the recorder first and then reports the same value to callback.
     */
    public final void applyZoom() {
        RecorderCore.applyZoom(currentZoom);
        callback.onZoomChanged(currentZoom);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        callback = null;
        scaleDetector = null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Clamps part into the range from 1 to maxZoom (a part of 0.5 becomes 1) and applies it to
     * RecorderCore only, so neither callback is notified. The equality test compares against the
     * unclamped part.
     */
    public void setZoom(float part) {
        if (zoomEnabled && currentZoom != part) {
            currentZoom = Math.min(maxZoom, Math.max(1f, part));
            RecorderCore.applyZoom(currentZoom);
        }
    }

    @Override
    public void initializeZoom(final float maxZoom) {
        this.maxZoom = maxZoom;
        // A maxZoom of 1 or below leaves zoom disabled, so both pinches and setZoom are ignored.
        zoomEnabled = maxZoom > 1f;
    }

    @Override
    public boolean onTouch(final MotionEvent event) {
        // Returns whatever the detector reports for the event.
        return scaleDetector.onTouchEvent(event);
    }
}
