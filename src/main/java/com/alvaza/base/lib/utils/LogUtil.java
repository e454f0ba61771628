/*
 * Keeps a static debug flag, true by default, and a static tag that all callers share. enableDebug
 * and setTag overwrite them, and isDebug reads the flag back. The output methods take a message,
 * with an optional per-call tag, and return nothing.
 */
package com.alvaza.base.lib.utils;

/*
 * Log 控制
 */

public final class LogUtil {
    private static boolean debugEnabled = true;
    private static String tag;

    public static void enableDebug(boolean enable) {
        debugEnabled = enable;
    }

    public static void e(String text) {

    }

    public static void e(String tag, String text) {

    }

    public static void i(String text) {
    }

    public static void i(String tag, String msg) {

    }


    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void setTag(String tag) {
        LogUtil.tag = tag;
    }

    public static void v(String text) {

    }

    public static void v(String tag, String message) {

    }

    public static void w(String text) {

    }

    public static void w(String tag, String text) {
    }

    public static void d(String tag, String text) {
    }
}
