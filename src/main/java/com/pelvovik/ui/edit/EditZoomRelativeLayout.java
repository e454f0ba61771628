/*
 * A RelativeLayout that takes two-finger gestures away from its children and reports them as pinch
 * zoom to an OnZoomListener. onInterceptTouchEvent records the time of each first touch. When two
 * pointers appear within 200 ms of that touch, or while a pinch is already active, it marks the
 * zoom active and hands the event to onTouchEvent. onTouchEvent stores the starting finger
 * distance when the second finger goes down, reports a scale ratio on each large enough move, and
 * ends the pinch when any pointer lifts.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.pelvovik.utils.Utils;

public class EditZoomRelativeLayout extends RelativeLayout {

    /**
     * Wall-clock time of the latest ACTION_DOWN, checked against the 200 ms window for a second
     * finger.
     */
    private long downTime;
    private boolean zoomActive = true;
    /**
     * Finger spacing captured when the second pointer went down. It is the base of every scale
     * ratio and is also passed into Utils.pinchDistance.
     */
    private double pinchDistance;

    public interface OnZoomListener {
        void onDown();

        void onSingleDown();

        void onUp();

        void onZoom(double scale);
    }

    private OnZoomListener listener;
    private boolean pinching = false;

    public EditZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditZoomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Determine the distance between the touch points.
     */
    private double getSpacing(MotionEvent event) {
       return Utils.pinchDistance(event,pinchDistance);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                zoomActive = false;
                downTime = System.currentTimeMillis();
            }

            // A second finger that lands more than 200 ms after the first does not start a pinch,
            // so a slow two-finger contact stays with the children. Once zoomActive is set, it
            // stays true until the next ACTION_DOWN.
            if (ev.getPointerCount() == 2 && (System.currentTimeMillis() - downTime < 200 || zoomActive)) {
                zoomActive = true;
                return onTouchEvent(ev);
            } else {
                if (zoomActive) {
                    listener.onSingleDown();
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.toString();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int pointerCount = event.getPointerCount();

            int action = event.getAction();
            //Pay attention to multi-touch events
            if (pointerCount == 2 && null != listener) {
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pinching = true;
                        listener.onDown();
                        pinchDistance = getSpacing(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        double newDist = getSpacing(event);
                        // Spacing changes of 20 px or less are ignored. The ratio is start over
                        // current, so spreading from 200 to 400 px gives scale 0.5 and closing to
                        // 100 px gives 2.0.
                        if (Math.abs(pinchDistance - newDist) > 20) {
                            if (pinching) {
                                double scale = pinchDistance / newDist;
                                listener.onZoom(scale);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        listener.onUp();
                        pinching = false;
                        performClick();
                        // Clearing pinching blocks further onZoom calls until the next
                        // ACTION_POINTER_DOWN sets it again.
                        return false;
                }

            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setListener(OnZoomListener listener) {
        this.listener = listener;
    }
}
