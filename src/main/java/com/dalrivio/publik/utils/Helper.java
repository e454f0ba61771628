package com.dalrivio.publik.utils;

/**
 * Function이 그 어떤 외부적인 상태도 영향이 없다
 */

public class Helper {
    
    /**
     * Percent of 58% of scale; start 29 with scale 100 gives 50. A scale of 0 yields infinity or
     * NaN.
     */
    public static float calcPercent(float start, int scale) {
        return start / (scale * 0.58f) * 100f;
    }
    public static int selectSizeByFlag(boolean isBigger) {
        if (isBigger) {
            return 80;
        } else {
            return 60;
        }
    }
}
