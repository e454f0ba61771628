package com.altavan.commlib;

/**
 * Number checks on text.
 */
public class NumberUtil {

    /** True for a non-empty run of the digits 0-9. */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
