package com.dalrivio.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents to the system screen where the user grants this app's permissions.
 */
public class SettingHelper {

    /** The app's details screen in the system settings. */
    public static Intent getAppSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /** Where a refused permission is turned on: the app's details screen. */
    public static Intent getSettingIntent(Context context) {
        return getAppSettingIntent(context);
    }
}
