package com.altavan.commlib.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: the one chosen in the language setting (ChangeLanguageHelper), or the
 * system's when it follows the system; and the codes the servers and web pages take for it.
 */
public class LanguageUtils {

    /** The app's current locale, from the saved language setting. */
    public static Locale getCurrentLocale() {
        return ChangeLanguageHelper.resolveLocale(ChangeLanguageHelper.languageSetting);
    }

    public static Locale getCurrentLanguage() {
        return getCurrentLocale();
    }

    public static Locale getLocale() {
        return getCurrentLocale();
    }

    /** The device's own locale, whatever the app shows. */
    public static Locale getSystemLanguage() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /** The language code of what the given context shows. */
    public static String getSystemCurrentLanguage(Context context) {
        return getLanguageCode(context.getResources().getConfiguration().getLocales().get(0));
    }

    public static String getLanguage(Context context) {
        return getLanguage(context.getResources().getConfiguration().getLocales().get(0));
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    /** The ISO language code, e.g. "en", "zh". */
    public static String getLanguageCode(Locale locale) {
        return locale.getLanguage();
    }

    public static String toServerLanguage(Locale locale) {
        return getLanguageCode(locale);
    }

    /** Language and region for web pages, e.g. "zh-CN", or the language alone, e.g. "en". */
    public static String toLanguageCode(Locale locale) {
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getLanguageParam(Locale locale) {
        return toLanguageCode(locale);
    }
}
