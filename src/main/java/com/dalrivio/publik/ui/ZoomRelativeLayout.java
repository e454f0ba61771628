/*
 * Turns a two-finger pinch into a scale value, keeps it between ThumbNailUtils.thumbNailCount and
 * ThumbNailUtils.thumbNailWidth, stores it in ThumbNailUtils.thumbNailScale and reports it to
 * OnZoomListener. Whenever two pointers are down, the layout intercepts the events, so its
 * children do not see the gesture. A second finger going down records the start distance and
 * scale, moves turn the change in distance into a new scale, and a finger lifting or a cancel ends
 * the gesture.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dalrivio.publik.utils.ThumbNailUtils;

public class ZoomRelativeLayout extends RelativeLayout {
    public OnZoomListener listener;
    public double lastDistance;//记录上次两手指的距离
    public boolean zooming = false;//记录是否触发了缩放事件
    public float scale; //变化前缩放大小

    public interface OnZoomListener {
        void onZoomStart(float scale);

        void onZoom(float scale);

        void onUp();
    }

    public ZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Coordinates are cut to int before the distance is taken: points (0,0) and (30,40) give 50.
     */
    public final double getPointerDistance(MotionEvent event) {
        int abs2 = Math.abs((int) event.getX(0) - (int) event.getX(1));
        int abs = Math.abs((int) event.getY(0) - (int) event.getY(1));
        return Math.sqrt(abs2 * abs2 + abs * abs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            // The return value of onTouchEvent decides whether the two-finger event is taken from
            // the children.
            return onTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        // Events with another pointer count, or with no listener, are consumed without any zoom
        // handling.
        if (count != 2 || listener == null)
            return true;
        int eventCode = event.getAction();
        switch (eventCode & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP://离开
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL://触发系统事件
                listener.onUp();
                zooming = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                double distance = getPointerDistance(event);
                // The 10 px dead zone ignores jitter. lastDistance and scale are not updated while
                // moving, so each change is measured from the start of the pinch: start 200, now
                // 100 gives change 2, so the scale becomes the start scale + 2.
                if (Math.abs(lastDistance - distance) > 10 && zooming) {
                    double change = 0;
                    if (lastDistance > distance && scale < ThumbNailUtils.thumbNailWidth)
                        // 缩放更快一些
                        change = lastDistance / distance;
                    else if (lastDistance < distance && scale > ThumbNailUtils.thumbNailCount)
                        change = -distance / lastDistance;
                    float finalScale = (float) (scale + change);
                    if (finalScale > ThumbNailUtils.thumbNailWidth)
                        finalScale = ThumbNailUtils.thumbNailWidth;
                    else if (finalScale < ThumbNailUtils.thumbNailCount)
                        finalScale = ThumbNailUtils.thumbNailCount;
                    // The listener hears only real changes of the stored scale.
                    if (ThumbNailUtils.thumbNailScale != finalScale) {
                        ThumbNailUtils.thumbNailScale = finalScale;
                        listener.onZoom(finalScale);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN://双指点下
                // Only this case sets zooming, so moves are ignored until a second finger has gone
                // down.
                zooming = true;
                lastDistance = getPointerDistance(event);
                scale = ThumbNailUtils.thumbNailScale;
                listener.onZoomStart(scale);
                break;

        }

        return true;//消费事件，防止当前视图的子视图响应双指操作
    }

    public ZoomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(OnZoomListener listener) {
        this.listener = listener;
    }
}
