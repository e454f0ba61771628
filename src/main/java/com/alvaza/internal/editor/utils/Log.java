package com.alvaza.internal.editor.utils;

/**
 * 自定义Log类
 *
 */
public final class Log {

    /**
     * Send a DEBUG log message, only when the app is debuggable.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param msg     The message you would like logged.
     */
    public static int d(String tag, String msg) {
        // DEBUG and INFO output is suppressed unless the app is debuggable. ERROR and WARN output
        // is never suppressed.
        if (EditorUtils.getAppDebuggable()) {
            return android.util.Log.d(tag, msg);
        } else {
            // Returns 0 when suppressed, in place of the byte count android.util.Log returns.
            return 0;
        }
    }


    /**
     * Send an ERROR log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param msg     The message you would like logged.
     */
    public static int e(String tag, String msg) {
        // Always written, whatever the debuggable setting.
        return android.util.Log.e(tag, msg);
    }

    /**
     * Send an INFO log message, only when the app is debuggable.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param msg     The message you would like logged.
     */
    public static int i(String tag, String msg) {
        if (EditorUtils.getAppDebuggable()) {
            return android.util.Log.i(tag, msg);
        } else {
            return 0;
        }
    }

    /**
     * Send a WARN log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param msg     The message you would like logged.
     */
    public static int w(String tag, String msg) {
        // Always written, whatever the debuggable setting.
        return android.util.Log.w(tag, msg);
    }


    /**
     * Send a DEBUG log message and exception, only when the app is debuggable.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param msg     The message you would like logged.
     * @param tr      An exception to log
     */
    public static int d(String tag, String msg, Throwable tr) {
        // In non-debuggable apps both the message and the stack trace are dropped.
        if (EditorUtils.getAppDebuggable()) {
            return android.util.Log.d(tag, msg, tr);
        } else {
            return 0;
        }
    }

    /**
     * Send an ERROR log message and exception.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param msg     The message you would like logged.
     * @param tr      An exception to log
     */
    public static int e(String tag, String msg, Throwable tr) {
        // The stack trace is always included with the error message.
        return android.util.Log.e(tag, msg, tr);
    }

    /**
     * Send an INFO log message and exception, only when the app is debuggable.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param msg     The message you would like logged.
     * @param tr      An exception to log
     */
    public static int i(String tag, String msg, Throwable tr) {
        // In non-debuggable apps both the message and the stack trace are dropped.
        if (EditorUtils.getAppDebuggable()) {
            return android.util.Log.i(tag, msg, tr);
        } else {
            return 0;
        }
    }

    /**
     * Send a WARN log message and exception.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param msg     The message you would like logged.
     * @param tr      An exception to log
     */
    public static int w(String tag, String msg, Throwable tr) {
        // Always written together with the stack trace.
        return android.util.Log.w(tag, msg, tr);
    }
}
