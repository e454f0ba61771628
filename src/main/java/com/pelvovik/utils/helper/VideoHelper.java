package com.pelvovik.utils.helper;

import android.text.TextUtils;

/** @noinspection all*/
public class VideoHelper {

    public static boolean isWebm(String path) {
        // Matches "webm" anywhere in the path, not only the extension. Empty or null gives false.
        return !TextUtils.isEmpty(path) && path.contains("webm");
    }

    /**
     * WebM videos (the same format isWebm finds by path) do not take speed, reverse or freeze
     * edits, so they are left out where those edits are offered. Empty or null gives false.
     */
    public static boolean isRestrictedMime(String mime) {
        return !TextUtils.isEmpty(mime) && mime.contains("webm");
    }

}
