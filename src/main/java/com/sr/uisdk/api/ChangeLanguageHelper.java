/*
 * Maps a stored integer language choice (1 for Chinese, 2 for English, anything else for the
 * system default) to a Locale and applies it to a Context. The choice is read once from a private
 * SharedPreferences file into static fields through loadLanguagePref, and getLanguage triggers
 * that load lazily. wrapContext picks the path by API level: from N it returns a new configuration
 * context via createLocaleContext, and below N it changes the given context's resources in place
 * via applyLocaleLegacy. Both paths resolve the Locale through resolveLocale.
 */
package com.sr.uisdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.alvaza.base.lib.utils.CoreUtils;

import java.util.Locale;

import unnamed.EmptyMarker;

/**
 * <p>Description: (更改应用语言)</p>
 */

public class ChangeLanguageHelper {

    /**
     * Captured once at class load, before this class ever calls Locale.setDefault, so the
     * system-default option refers to the locales seen at that moment; it stays null below N.
     */
    public static LocaleList defaultLocales = null;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultLocales = LocaleList.getDefault();
        }
    }

    public static SharedPreferences prefs = null;

    /**
     * Holds the last value read by loadLanguagePref; 0 until then, which resolveLocale treats as
     * the system default.
     */
    public static int languageSetting = 0;

    public static Context wrapContext(Context context, int language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, language);
        }
        applyLocaleLegacy(context, language);
        return context;
    }

    public static int getLanguage(Context context) {
        // Only the first call loads from storage, with default 0; later calls return the cached
        // field even if the stored value has changed since.
        if (prefs == null) {
            loadLanguagePref(context, 0);
        }

        return languageSetting;
    }

    // 1:中文 2:英文 其他:系统默认语言
    public static Locale resolveLocale(int language) {
        if (language == 1) {
            return Locale.CHINESE;
        } else if (language == 2) {
            return Locale.ENGLISH;
        }else {
            if (CoreUtils.hasN()) {
               // Falls back to Locale.getDefault when the captured list is null or empty,
               // otherwise uses its first entry.
               return  defaultLocales == null ||  defaultLocales.size() < 1 ? Locale.getDefault() :  defaultLocales.get(0);
            } else {
                return Locale.getDefault();
            }
        }

    }

    public static void loadLanguagePref(Context context, int defaultLanguage) {
        // Mode 0 is MODE_PRIVATE; calling this again re-reads the stored value and replaces both
        // static fields.
        prefs = context.getSharedPreferences("srLanguageConfig", 0);
        languageSetting = prefs.getInt("custom_language_pref_key", defaultLanguage);
    }

    public static void applyLocaleLegacy(Context context, int language) {
        Locale locale = resolveLocale(language);
        Resources resources = context.getResources();
        // Changes the process-wide default Locale as well as this context's resources, so
        // Locale-sensitive formatting follows the choice.
        Locale.setDefault(locale);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Context createLocaleContext(Context context, int language) {
        Resources resources = context.getResources();
        Locale locale = resolveLocale(language);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        EmptyMarker.noOp();
        configuration.setLocales( new LocaleList(locale));
        // Returns a new Context carrying the changed configuration, which callers must use in
        // place of the one passed in.
        return context.createConfigurationContext(configuration);
    }
}
