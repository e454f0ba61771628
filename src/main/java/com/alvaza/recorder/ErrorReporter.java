package com.alvaza.recorder;

import com.alvaza.base.lib.utils.LogUtil;

/** Where the recorder reports failures it recovers from: the SDK log. */
public final class ErrorReporter {

    private static final String TAG = "RecorderCore(error)";

    private ErrorReporter() {
    }

    /** An exception or message the recorder caught. */
    public static void report(Object error) {
        LogUtil.e(TAG, String.valueOf(error));
    }

    public static void log(String message) {
        LogUtil.e(TAG, message);
    }
}
