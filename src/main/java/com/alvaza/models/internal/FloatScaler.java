/*
 * Static float helpers: most multiply by a fixed factor or add one, and nonlinearCurve maps input
 * piecewise around 1.
 */
package com.alvaza.models.internal;

public class FloatScaler {
    public static float scaleBy05(float v) {
        return 0.5f * v;
    }
    public static float scaleBy05Alt(float v) {
        return 0.5f * v;
    }

    public static float scaleBy3(float v) {
        return 3 * v;
    }
    public static float scaleBy07(float v) {
        return 0.7f * v;
    }
    public static float scaleBy03(float f) {
        return f * 0.3f;
    }

    public static float scaleBy03Alt(float f) {
        return f*0.3f;
    }

    public static float addOne(float v) {
        return v + 1;
    }

    /**
     * NaN is returned unchanged. Negative inputs map linearly, so -1 gives 0.65 and values near
     * zero approach 1. Zero gives exactly 1, and positive inputs rise with slope 0.48, so 1 gives
     * 1.48.
     */
    public static float nonlinearCurve(float f) {
        if(Float.isNaN(f))
            return f;
        if (f < 0f) {
            return (f + 1f) * 0.35000002f + 0.65f;
        } else if (f > 0f) {
            return f * 0.48000002f + 1f;
        } else {
            return 1f;
        }
    }


}
