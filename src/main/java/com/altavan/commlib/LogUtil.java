package com.altavan.commlib;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide log: every line goes to logcat and, once initLogger has run, is appended to the log
 * file that the feedback mail attaches. Verbose and debug lines are dropped when debug is off.
 */
public class LogUtil {

    public static final String TAG = "LogUtil";
    public static boolean logDebug = true;
    public static File logFile;

    public static void initLogger(Context context) {
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        dir.mkdirs();
        logFile = new File(dir, "app.log");
    }

    public static String getLogFilePath(Context context) {
        if (logFile == null) {
            initLogger(context);
        }
        return logFile.getAbsolutePath();
    }

    public static void setLogDebug(boolean debug) {
        logDebug = debug;
    }

    public static void logVerbose(Object msg) {
        print(Log.VERBOSE, TAG, msg);
    }

    public static void logVerbose(String tag, Object... msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void logVerboseWithTag(String tag, Object... msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void logDebug(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void logDebugWithTag(String tag, Object... msg) {
        print(Log.DEBUG, tag, msg);
    }

    /** The last argument may be the Throwable, whose stack trace is logged with the message. */
    public static void logDebugWithTagAndException(String tag, Object... msgAndThrowable) {
        print(Log.DEBUG, tag, msgAndThrowable);
    }

    public static void logDebugException(String msg, Throwable e) {
        print(Log.DEBUG, TAG, msg, e);
    }

    public static void logInfo(Object msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void info(Object msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void logWarning(Object msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void logWarn(Object msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void logWarningWithTag(String tag, Object... msg) {
        print(Log.WARN, tag, msg);
    }

    public static void logError(Object msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void logErrorWithTag(String tag, Object... msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void logThrowable(String msg, Throwable e) {
        print(Log.ERROR, TAG, msg, e);
    }

    public static void logThrowableWithTag(String tag, String msg, Throwable e) {
        print(Log.ERROR, tag, msg, e);
    }

    public static void log(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void tagLog(String tag, Object... msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void d(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void i(Object msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void i(String tag, Object... msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, Object... msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, Object... msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, Object... parts) {
        if (!logDebug && priority < Log.INFO) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            if (part instanceof Throwable) {
                StringWriter trace = new StringWriter();
                ((Throwable) part).printStackTrace(new PrintWriter(trace));
                text.append('\n').append(trace);
            } else {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(part);
            }
        }
        String message = text.toString();
        Log.println(priority, tag == null ? TAG : tag, message);
        writeToFile(priority, tag, message);
    }

    private static synchronized void writeToFile(int priority, String tag, String message) {
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + "VDIWE".charAt(Math.max(0, priority - Log.VERBOSE)) + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file not written", e);
        }
    }
}
