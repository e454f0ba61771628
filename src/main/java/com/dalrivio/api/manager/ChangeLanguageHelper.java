package com.dalrivio.api.manager;

import android.content.Context;

import java.util.Locale;

/**
 * The language the SDK's screens show: Chinese when the context's locale is Chinese, else English.
 */
public class ChangeLanguageHelper {

    public static boolean isEn(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return !Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    public static boolean isZh(Context context) {
        return !isEn(context);
    }
}
