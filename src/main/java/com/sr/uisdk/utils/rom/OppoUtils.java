package com.sr.uisdk.utils.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Floating-window permission on Oppo ROMs: the overlay app op, and the vendor's screen to grant it.
 */
public class OppoUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.canDrawOverlays(context);
    }

    public static void applyPermission(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        if (!RomUtils.startSafely(context, intent)) {
            RomUtils.openAppDetails(context);
        }
    }
}
