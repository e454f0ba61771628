package com.altavan.commlib.utils;

/**
 * Tells content URIs from file paths and reads file suffixes.
 */
public class MimeType {

    public static boolean isContent(String path) {
        return path != null && path.startsWith("content://");
    }

    /** The suffix with its dot, e.g. ".jpg"; ".png" when the path has none. */
    public static String getFileSuffix(String path) {
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot > path.lastIndexOf('/')) {
                return path.substring(dot);
            }
        }
        return ".png";
    }
}
