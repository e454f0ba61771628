/*
 * Logs every message, while the library's d logs only in debug mode.
 */
package me.jessyan.autosize.utils;

import android.util.Log;

/** Stand-in (AndroidAutoSize): its log. */
public final class AutoSizeLog {
    public static void d(String message) {
        Log.d("AndroidAutoSize", message);
    }
}
