package com.pelvovik.utils;

/**
 * Text helpers for captions.
 */
public class StringUtils {
    /**
     * The text with a line break after each character but the last, for vertical captions.
     */
    public static String addLineBreaks(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int next = text.offsetByCodePoints(i, 1);
            if (i > 0) {
                builder.append('\n');
            }
            builder.append(text, i, next);
            i = next;
        }
        return builder.toString();
    }

    /**
     * text (a "name=value, ..." description) without the given fields, so two descriptions can be
     * compared leaving those out.
     */
    public static String removeFields(String text, String... fields) {
        if (text == null) {
            return null;
        }
        for (String field : fields) {
            text = text.replaceAll(",?\\s*" + java.util.regex.Pattern.quote(field) + "=[^,}]*", "");
        }
        return text;
    }
}
