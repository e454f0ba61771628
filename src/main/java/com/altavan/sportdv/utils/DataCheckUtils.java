package com.altavan.sportdv.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types into account forms.
 */
public class DataCheckUtils {

    /** local-part@domain.tld, the local part and domain of letters, digits and . _ % + - */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }
}
