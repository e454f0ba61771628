/*
 * Static tag-and-message log calls that each pass their arguments unchanged to the same-named
 * LogUtil method; the private constructor allows no instances.
 */
package com.alvaza.utils;

import com.alvaza.base.lib.utils.LogUtil;

/** SDK log: passes each line on to LogUtil. */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtil.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }
}
