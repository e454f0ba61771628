package com.altavan.sportdv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * What this build of the app is and which language it runs in.
 */
public class PackageUtils {

    /**
     * This is the overseas build (its store, links and sign-in choices).
     */
    public static boolean isOverseas() {
        return true;
    }

    /**
     * Whether the privacy notice on the splash screen is skipped; it is shown until accepted.
     */
    public static boolean isSplashSkipped() {
        return false;
    }

    /**
     * Whether the shutter and record sounds are off; they play.
     */
    public static boolean isSoundDisabled() {
        return false;
    }

    public static boolean isEnglish() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.getLongVersionCode();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
