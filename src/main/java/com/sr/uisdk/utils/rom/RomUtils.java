package com.sr.uisdk.utils.rom;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Which vendor ROM the device runs, and the app-op checks the vendor permission helpers share.
 */
public class RomUtils {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW */
    static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean checkIsMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean checkIsMeizuRom() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase(Locale.ROOT).contains("flyme");
    }

    public static boolean checkIsHuaweiRom() {
        return manufacturerIs("huawei");
    }

    public static boolean checkIsQikuRom() {
        return manufacturerIs("qiku") || manufacturerIs("360");
    }

    public static boolean checkIsOppoRom() {
        return manufacturerIs("oppo");
    }

    static boolean manufacturerIs(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains(name);
    }

    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String name) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the app op is allowed for this app; false when it is refused or cannot be read. */
    static boolean checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            return mode instanceof Integer && (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /** The overlay permission: Settings.canDrawOverlays from Android M, the app op before. */
    static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
    }

    /** Starts the intent; false when no screen handles it. */
    static boolean startSafely(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** The system screen of this app's details, the common fallback of the vendor screens. */
    static void openAppDetails(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
        startSafely(context, intent);
    }
}
