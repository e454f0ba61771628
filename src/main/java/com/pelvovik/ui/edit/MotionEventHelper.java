/*
 * Static geometry for touch handling: the distance between two points or between an event's first
 * two pointers, and the direction in degrees from pointer 0 to pointer 1.
 */
package com.pelvovik.ui.edit;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MotionEventHelper {
    public static double getDeg(MotionEvent motionEvent){
        float dy ;
        float dx;
        dx=motionEvent.getX(1) - motionEvent.getX(0);
        dy=motionEvent.getY(1) - motionEvent.getY(0);
        // The result lies in [-180, 180]. Screen y grows downward, so pointer 1 directly below
        // pointer 0 gives 90.
        double angle = ((Math.atan2(dy,dx) * 180)/Math.PI);
        return angle;
    }

    public static double getDistance(PointF one, PointF two) {
        double ox = Math.abs(one.x - two.x);
        double oy = Math.abs(one.y - two.y);
        return Math.sqrt(ox * ox + oy * oy);
    }

    /*计算两指触控点的距离*/
    public static double getDistance(MotionEvent motionEvent) {
        // The event must hold at least two pointers.
        float x = Math.abs(motionEvent.getX(0) - motionEvent.getX(1));
        float y = Math.abs(motionEvent.getY(0) - motionEvent.getY(1));
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }
}
