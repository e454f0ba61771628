/*
 * Wraps one SharedPreferences file, named by preName and opened in private mode, behind static
 * getters and setters. getPrefs opens the file lazily on first use and caches it, and every other
 * method goes through it.
 */
package com.altavan.sportdv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.altavan.sportdv.SportApplication;

public class SPUtils {

    public static String preName = "config";

    public static SharedPreferences prefs;

    /**
     * Synchronized so concurrent first calls open the preferences only once; changing preName
     * after the first call has no effect, because the cached instance is reused.
     */
    public static synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs =
                    SportApplication.getInstance()
                            .getSharedPreferences(preName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(String name, String defaultValue) {
        return getPrefs().getString(name, defaultValue);


    }

    public static void putBoolean(String name, boolean value) {
        // apply updates memory at once and persists asynchronously, so an immediate read already
        // sees the new value.
        getPrefs().edit().putBoolean(name, value).apply();
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        return getPrefs().getBoolean(name, defaultValue);
    }

    public static void putString(String name, String value) {
        getPrefs().edit().putString(name, value).apply();
    }

}
