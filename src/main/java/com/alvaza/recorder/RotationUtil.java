/*
 * Static helpers for camera geometry: integer clamping and rotation of normalized points by a
 * multiple of 90 degrees.
 */
package com.alvaza.recorder;

import android.graphics.PointF;
import android.util.SparseIntArray;
import android.view.Surface;

class RotationUtil {
    private static final SparseIntArray rotationMap = new SparseIntArray();

    static {
        rotationMap.append(Surface.ROTATION_0, 90);
        rotationMap.append(Surface.ROTATION_90, 0);
        rotationMap.append(Surface.ROTATION_180, 270);
        rotationMap.append(Surface.ROTATION_270, 180);
    }

    public static int clamp(int value, int min, int max){
        if (value > max)
            return max;

        if (value < min)
            return min;

        return value;
    }

    /**
     * Works on coordinates in 0..1, so (0.2, 0.3) at 90 becomes (0.3, 0.8). Any rotation other
     * than 0, 90, 180 or 270 returns null.
     */
    public static PointF rotatePoint(float x, float y, int rotation) {
        switch (rotation) {
            case 0:
                return new PointF(x, y);
            case 90:
                return new PointF(y, 1f - x);
            case 180:
                return new PointF(1f - x, 1f - y);
            case 270:
                return new PointF(1f - y, x);
        }

        return null;
    }

}
