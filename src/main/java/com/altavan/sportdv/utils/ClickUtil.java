package com.altavan.sportdv.utils;

/**
 * @Description : 防误触工具
 */
public class ClickUtil {

    public static long lastClickTime;

    /**
     * State is shared by all callers. A rejected click does not move lastClickTime, so the 500 ms
     * window is measured from the last accepted click.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static long previousClickTime;

    /**
     * When the live player last reported a full cache.
     */
    public static long lastIjkCacheTime;
}
