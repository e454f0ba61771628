package com.altavan.commlib;

import java.util.regex.Pattern;

/**
 * Input checks for account forms.
 */
public class AppValidationMgr {

    /** Letters and digits of any script, and spaces. */
    private static final Pattern NAME = Pattern.compile("^[\\p{L}\\p{N} ]+$");

    /**
     * True when the name breaks the form's rule (letters, digits and spaces only): its caller, the
     * name form, shows the format error on true.
     */
    public static boolean isValidName(String name) {
        return name == null || !NAME.matcher(name).matches();
    }
}
