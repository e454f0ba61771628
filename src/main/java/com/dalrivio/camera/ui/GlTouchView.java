package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalrivio.camera.handler.CameraZoomHandler;

/**
 * The transparent layer over the camera preview: a single tap reports its point (tap to focus),
 * two fingers pinch the zoom through the zoom handler, and the guide lines (rule of thirds) are
 * drawn while they are enabled. Touches are taken only once the camera is prepared and while
 * touch is enabled.
 */
public class GlTouchView extends View {

    /** Told the point of a single tap, in view pixels. */
    public interface ViewHandler {
        void onClick(int x, int y);
    }

    private ViewHandler viewHandler;
    private CameraZoomHandler zoomHandler;
    private boolean enableTouch = true;
    private boolean enableLine;
    private boolean prepared;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public GlTouchView(Context context) {
        this(context, null);
    }

    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (viewHandler != null) {
                    viewHandler.onClick((int) e.getX(), (int) e.getY());
                }
                return true;
            }
        });
    }

    public void setViewHandler(ViewHandler viewHandler) {
        this.viewHandler = viewHandler;
    }

    /**
     * The handler gets the pinches; the callback is told each new zoom.
     */
    public void setZoomHandler(CameraZoomHandler zoomHandler, CameraZoomHandler.Callback callback) {
        this.zoomHandler = zoomHandler;
        zoomHandler.setCallback(callback);
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    public void setEnableLine(Boolean enableLine) {
        this.enableLine = enableLine != null && enableLine;
        invalidate();
    }

    /** The camera is prepared: touches reach focus and zoom from now on. */
    public void onPrepared() {
        prepared = true;
    }

    /** The camera changes sides: touches wait until it is prepared again. */
    public void onCameraSwitched() {
        prepared = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableTouch || !isEnabled() || !prepared) {
            return false;
        }
        if (event.getPointerCount() > 1 && zoomHandler != null) {
            return zoomHandler.onTouch(event);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (enableLine) {
            float w = getWidth(), h = getHeight();
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, linePaint);
                canvas.drawLine(0, h * i / 3f, w, h * i / 3f, linePaint);
            }
        }
    }
}
