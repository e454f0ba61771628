/*
 * Shows short centered toasts from a string or a string resource, by default only while the app's
 * process is in the foreground. At most one toast is kept on screen, because the previous toast
 * held in the static field is cancelled before the next is shown.
 */
package com.altavan.commlib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.util.List;

public class ToastUtil {

    public static Toast toast;

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Finds this package's entry in the running process list and checks its importance. A missing
     * ActivityManager, a null list or no matching process all count as background.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                    .getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Only the first process whose name equals the package name decides the
                    // result.
                    if (process.processName.equals(context.getPackageName())) {
                        return process.importance ==
                                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        }
        return false;
    }

    public static void showResourceToast(Context context, int resId) {
        showResourceToastChecked(context, resId, true);
    }

    public static void showResourceToastChecked(Context context, int resId,
                                                boolean checkForeground) {
        String message = context.getResources().getString(resId);
        // An empty resource string shows nothing and leaves any current toast in place.
        if (!TextUtils.isEmpty(message)) {
            showToastChecked(context, message, checkForeground);
        }
    }

    public static void showToast(Context context, String message) {
        showToastChecked(context, message, true);
    }

    /**
     * With checkForeground false, the toast shows regardless of process state. Otherwise a
     * background app shows nothing and the current toast is not cancelled.
     */
    public static void showToastChecked(Context context, String message,
                                        boolean checkForeground) {
        if (checkForeground && !isAppInForeground(context)) {
            return;
        }

        cancelToast();
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
