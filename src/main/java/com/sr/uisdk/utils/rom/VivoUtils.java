/*
 * Reads this app's vivo permission state from vivo's permission content providers, and opens
 * vivo's permission screen to change it. Floating-window state is tried on a newer provider, then
 * an older one, then the standard overlay check. Background-start state comes from a single
 * provider. Every query goes through queryState, which turns a missing provider, row or column
 * into -1.
 */
package com.sr.uisdk.utils.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * vivo permissions, read from the i-manager's content providers: 0 means granted, 1 refused.
 */
public class VivoUtils {

    private static final Uri FLOAT_URI = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
    private static final Uri FLOAT_URI_OLD = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
    private static final Uri BG_START_URI = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");

    /** 0 when floating windows are allowed, 1 otherwise (also when the state cannot be read). */
    public static int getFloatPermissionStatus(Context context) {
        // The newer provider is asked first; -1 means it gave no usable row, so the older provider
        // is tried next.
        int state = queryState(context, FLOAT_URI, "pkgname", "currentlmode");
        if (state < 0) {
            state = queryState(context, FLOAT_URI_OLD, "pkgname", "currentmode");
        }
        // When neither provider answers, the standard overlay check decides, mapped to the same
        // coding: allowed gives 0, refused gives 1.
        if (state < 0) {
            return RomUtils.canDrawOverlays(context) ? 0 : 1;
        }
        return state;
    }

    public static boolean canBackgroundStart(Context context) {
        // Only a state of 0 counts as granted; -1 from an unreadable provider and any other value
        // give false.
        return queryState(context, BG_START_URI, "pkgname", "currentstate") == 0;
    }

    public static boolean hasBackgroundStartPermission(Context context) {
        return canBackgroundStart(context);
    }

    /** True when granted; otherwise opens the permission manager and returns false. */
    public static boolean checkBackgroundStartPermission(Activity activity) {
        if (canBackgroundStart(activity)) {
            return true;
        }
        // The screen is started as a new task through startSafely, so the request code has no
        // result to deliver to.
        openPermissionManager(activity, 0);
        return false;
    }

    public static void applyPermission(Context context, int requestCode) {
        openPermissionManager(context, requestCode);
    }

    public static void openPermissionManager(Context context, int requestCode) {
        Intent intent = new Intent("permission.intent.action.softPermissionDetail");
        intent.putExtra("packagename", context.getPackageName());
        if (!RomUtils.startSafely(context, intent)) {
            RomUtils.openAppDetails(context);
        }
    }

    /** The state column of this app's row, or -1 when the provider gives none. */
    private static int queryState(Context context, Uri uri, String packageColumn, String stateColumn) {
        // Selects the rows whose package column equals this package; try-with-resources closes the
        // cursor on every return path.
        try (Cursor cursor = context.getContentResolver().query(uri, null, packageColumn + "=?",
                new String[]{context.getPackageName()}, null)) {
            // Only the first matching row is read. A null cursor, no row, or a missing state
            // column all fall through to -1.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(stateColumn);
                if (index >= 0) {
                    return cursor.getInt(index);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a denied or absent provider, becomes -1 so that callers take
            // their fallback.
            return -1;
        }
        return -1;
    }
}
