package com.altavan.commlib;

import java.util.regex.Pattern;

/**
 * Input checks for account forms.
 */
public class AppValidationMgr {

    /** Letters of any script, with single spaces, hyphens, apostrophes or dots between them. */
    private static final Pattern NAME = Pattern.compile("^\\p{L}+([ '.-]\\p{L}+)*\\.?$");

    public static boolean isValidName(String name) {
        return name != null && name.length() <= 50 && NAME.matcher(name.trim()).matches();
    }
}
