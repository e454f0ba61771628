package com.pelvovik.utils.helper;

import android.text.TextUtils;

/** @noinspection all*/
public class VideoHelper {

    public static boolean isWebm(String path) {
        // Matches "webm" anywhere in the path, not only the extension. Empty or null gives false.
        return !TextUtils.isEmpty(path) && path.contains("webm");
    }

}
