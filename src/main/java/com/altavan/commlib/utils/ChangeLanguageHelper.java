/*
 * Applies an app-chosen language to a Context. An integer setting stored in private shared
 * preferences picks Chinese for 1, English for 2, and otherwise the system locale captured at
 * class load. On API 24 and above, wrapContext returns a new configuration context. Below that, it
 * rewrites the existing resources and the JVM default locale in place. getLanguageSetting loads
 * the preferences lazily on first use.
 */
package com.altavan.commlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;


public class ChangeLanguageHelper {

    public static SharedPreferences preferences;
    public static int languageSetting;
    public static LocaleList savedLocales;

    static {
        // The system locale list is captured once at class load, so setting 0 falls back to the
        // list the process started with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            savedLocales = LocaleList.getDefault();
        }
        languageSetting = 0;
    }

    public static Context wrapContext(Context context, int language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = createLocaleContext(context, language);
        } else {
            updateLocaleLegacy(context, language);
        }
        return context;
    }

    public static int getLanguageSetting(Context context) {
        if (preferences == null) {
            loadLanguageSetting(context);
        }
        // Reads the stored value on every call rather than the cached languageSetting field, and
        // gives 0 when nothing is saved.
        return preferences.getInt("custom_language_pref_key", 0);
    }

    public static Locale resolveLocale(int language) {
        if (language == 1) {
            return Locale.CHINESE;
        } else if (language == 2) {
            return Locale.ENGLISH;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For example, setting 0 with a saved list of fr-FR then en-US yields fr-FR, and an
            // empty list falls back to Locale.getDefault().
            return savedLocales != null && savedLocales.size() >= 1 ? savedLocales.get(0)
                    : Locale.getDefault();
        } else {
            return Locale.getDefault();
        }
    }

    public static String getCurrentLocaleTag(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A locale of French in France gives "fr|FR", and a locale with no country leaves the text
        // after the bar empty.
        return locale.getLanguage() + "|" + locale.getCountry();
    }

    public static void loadLanguageSetting(Context context) {
        preferences = context.getSharedPreferences("veLanguageConfig",
                Context.MODE_PRIVATE);
        languageSetting = preferences.getInt("custom_language_pref_key",
                0);
    }

    public static void updateLocaleLegacy(Context context, int language) {
        Locale locale = resolveLocale(language);
        Resources resources = context.getResources();
        Locale.setDefault(locale);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Context createLocaleContext(Context context, int language) {
        Resources localResources = context.getResources();
        Locale locale = resolveLocale(language);
        Configuration configuration = localResources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }
}
