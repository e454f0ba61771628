/*
 * Keeps two one-time flags, "isfirst" and "OSDisfirst", in the private SharedPreferences file
 * "veuisdksp". Each reader returns true until its matching setter writes false, so a fresh install
 * or cleared app data reads as a first run. The setters use apply, which writes to disk in the
 * background.
 */
package com.dalrivio.lite.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LiteConfig {

    public static boolean isFirstRun(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("veuisdksp", Context.MODE_PRIVATE);
        return preferences.getBoolean("isfirst", true);
    }

    public static void setNotFirstRun(Context context) {
        SharedPreferences.Editor sp = context.getSharedPreferences("veuisdksp", Context.MODE_PRIVATE).edit();
        sp.putBoolean("isfirst", false);
        sp.apply();
    }

    public static boolean isOsdFirstRun(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("veuisdksp", Context.MODE_PRIVATE);
        return preferences.getBoolean("OSDisfirst", true);
    }

    public static void setOsdNotFirstRun(Context context) {
        SharedPreferences.Editor sp = context.getSharedPreferences("veuisdksp", Context.MODE_PRIVATE).edit();
        sp.putBoolean("OSDisfirst", false);
        sp.apply();
    }


}
