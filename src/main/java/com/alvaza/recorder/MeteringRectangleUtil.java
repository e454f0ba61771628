/*
 * Builds a single camera2 metering rectangle around a normalized point, rotated to the sensor
 * orientation and clamped to the active region.
 */
package com.alvaza.recorder;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

class MeteringRectangleUtil {
    /**
     * lerp(0, 1000, 0.022) gives 22, the weight that every rectangle built here carries.
     */
    private final static int weight = (int)lerp(0, 1000, 0.022f);

    public static float lerp(float a, float b, float k) {
        return a + k * (b - a);
    }

    /**
     * orientation must be 0, 90, 180 or 270, because rotatePoint returns null for other values.
     * Example: a 4000x3000 region at the origin with scalar 0.2 and point (0.5, 0.5) gives
     * half-size 300, center (2000, 1500) and rect (1700, 1200, 2300, 1800).
     */
    public static MeteringRectangle[] createMeteringRects(float relativeX, float relativeY, float sizeScalar, Rect activeRegion, int orientation) {
        int baseSize = (int)(sizeScalar * 0.5f *  Math.min(activeRegion.width(), activeRegion.height()));

        PointF rotation = RotationUtil.rotatePoint(relativeX, relativeY, orientation);
        int xCenter = (int)(activeRegion.left + (rotation.x * activeRegion.width()));
        int yCenter = (int)(activeRegion.top + (rotation.y * activeRegion.height()));

        Rect rect = new Rect(xCenter - baseSize, yCenter - baseSize, xCenter + baseSize, yCenter + baseSize);

        // Keep the metering area inside the active region
        rect.left = RotationUtil.clamp(rect.left, activeRegion.left, activeRegion.right);
        rect.top   = RotationUtil.clamp(rect.top, activeRegion.top, activeRegion.bottom);
        rect.right = RotationUtil.clamp(rect.right, activeRegion.left, activeRegion.right);
        rect.bottom = RotationUtil.clamp(rect.bottom, activeRegion.top, activeRegion.bottom);

        return new MeteringRectangle[]{ new MeteringRectangle(rect, weight) };
    }

    public static MeteringRectangle[] createDefaultMeteringRects(float relativeX, float relativeY, Rect activeRegion, int orientation) {
        return createMeteringRects(relativeX, relativeY, 0.2f, activeRegion, orientation);
    }
}
