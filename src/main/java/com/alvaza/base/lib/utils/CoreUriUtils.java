package com.alvaza.base.lib.utils;

public final class CoreUriUtils {

    private CoreUriUtils() {
    }

    /** True for a content:// or file:// uri string (as opposed to a plain path). */
    public static boolean isUri(String path) {
        return path != null && (path.startsWith("content://") || path.startsWith("file://"));
    }
}
