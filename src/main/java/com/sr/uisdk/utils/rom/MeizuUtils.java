package com.sr.uisdk.utils.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Floating-window permission on Meizu ROMs: the overlay app op, and the vendor's screen to grant it.
 */
public class MeizuUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.canDrawOverlays(context);
    }

    public static void applyPermission(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        if (!RomUtils.startSafely(context, intent)) {
            RomUtils.openAppDetails(context);
        }
    }
}
