package com.dalrivio.publik.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shared editor UI's stored settings: the SDK's saved configurations, which tips were shown,
 * and the downloaded icon sets (folder and count of each type).
 */
public class AppConfiguration {
    private static final String PREFERENCES_NAME = "vepub_configuration";
    private static final String KEY_AUDIO_TIP = "audio_tip_shown";
    private static final String KEY_INSERT_STICKER = "insert_sticker_shown";

    private static SharedPreferences preferences;

    /**
     * Opens the preferences once; the SDK's initialize calls it with the application context.
     */
    public static void initContext(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Null before initContext; SdkService then keeps its default configurations.
     */
    public static SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public static boolean isShowAudioTip() {
        return preferences != null && !preferences.getBoolean(KEY_AUDIO_TIP, false);
    }

    public static void setAudioTipShown() {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_AUDIO_TIP, true).apply();
        }
    }

    public static boolean isFirstShowInsertSticker() {
        return preferences != null && !preferences.getBoolean(KEY_INSERT_STICKER, false);
    }

    public static void setShownInsertSticker() {
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_INSERT_STICKER, true).apply();
        }
    }

    public static void saveIconsOfTypeOne(String key, String rootPath, int count) {
        saveIcons("icons_1_", key, rootPath, count);
    }

    public static void saveIconsOfTypeTwo(String key, String rootPath, int count) {
        saveIcons("icons_2_", key, rootPath, count);
    }

    public static void saveIconsOfTypeThree(String key, String rootPath, int count) {
        saveIcons("icons_3_", key, rootPath, count);
    }

    private static void saveIcons(String prefix, String key, String rootPath, int count) {
        if (preferences != null) {
            preferences.edit().putString(prefix + key + "_path", rootPath)
                    .putInt(prefix + key + "_count", count).apply();
        }
    }
}
