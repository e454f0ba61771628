/*
 * Static float helpers for zoom factors: a piecewise mapping of a signed value plus fixed-factor
 * multipliers.
 */
package com.alvaza.models.internal;

public class ZoomMath {
    /**
     * 负值按0.35倍线性映射到0.65起，正值按0.48倍再加1，0返回1，NaN原样返回
     */
    public static float mapSignedZoom(float rawValue) {
        // Worked values: -1 gives 0.65, -0.5 gives 0.825, 0 gives 1 and 1 gives 1.48; both
        // branches approach 1 near zero, and inputs below -1 fall under 0.65, e.g. -2 gives 0.3.
        float result = rawValue;

        if (!Float.isNaN(rawValue)) {
            if (rawValue < 0.0F) {
                float protectedRaw = rawValue + 1.0F;
                float ratio = ((0.35000002F * protectedRaw) / 1.0F);
                result = 0.65F + ratio;
            } else if (rawValue > 0.0F) {
                float scaledRaw = 0.48000002F * rawValue;
                result = 1.0F + scaledRaw;
            } else {
                result = 1.0F;
            }
        }

        return result;
    }

    public static float scaleBy03(float factor) {
        return factor * 0.3F;
    }

    public static float scaleBy05(float factor) {
        return factor * 0.5F;
    }

    public static float scaleBy3(float factor) {
        return factor * 3.0F;
    }

    public static float addOne(float value) {
        return value + 1.0F;
    }

    public static float halve(float factor) {
        return factor * 0.5F;
    }

    /**
     * Same result as scaleBy03, just as halve matches scaleBy05.
     */
    public static float scaleBy03Alt(float factor) {
        return factor * 0.3F;
    }

    public static float scaleBy07(float factor) {
        return factor * 0.7F;
    }
}
