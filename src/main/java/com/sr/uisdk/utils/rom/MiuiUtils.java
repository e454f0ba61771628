/*
 * Checks and requests two MIUI permissions: floating windows and starting activities from the
 * background. The checks go through the shared RomUtils overlay and app-op helpers. Requests open
 * MIUI's permission editor for this package, and fall back to the system app-details screen when
 * the editor cannot be started.
 */
package com.sr.uisdk.utils.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * MIUI permissions: floating windows and starting screens from the background (MIUI's own app op).
 */
public class MiuiUtils {

    /** MIUI's app op for starting activities from the background. */
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.canDrawOverlays(context);
    }

    public static boolean canManageOverlay(Context context) {
        // Settings.canDrawOverlays exists only from Android M, so below it this reports true
        // without any check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean canBackgroundStart(Context context) {
        // Reads MIUI's own op by reflection; a refused op or any failure to read it counts as not
        // granted.
        return RomUtils.checkOp(context, OP_BACKGROUND_START_ACTIVITY);
    }

    public static boolean hasBackgroundStartPermission(Context context) {
        return canBackgroundStart(context);
    }

    /** True when granted; otherwise opens MIUI's permission editor and returns false. */
    public static boolean checkBackgroundStartPermission(Activity activity) {
        if (canBackgroundStart(activity)) {
            return true;
        }
        openPermissionEditor(activity);
        return false;
    }

    public static void applyPermission(Context context, int requestCode) {
        // Opens the same editor as the background-start check, because both permissions are
        // switched there.
        openPermissionEditor(context);
    }

    private static void openPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        // startSafely returns false when the security center is absent or refuses the intent; the
        // app-details screen is then the fallback.
        if (!RomUtils.startSafely(context, intent)) {
            RomUtils.openAppDetails(context);
        }
    }
}
