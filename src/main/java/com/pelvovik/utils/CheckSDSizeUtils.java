package com.pelvovik.utils;

import android.os.StatFs;

import java.io.File;

/**
 * Free space checks before writing media.
 */
public class CheckSDSizeUtils {
    /**
     * Space a recording needs at least (bytes).
     */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    /**
     * Whether the storage holding dir has at least 100 MB free; false when it cannot be read.
     */
    public static boolean isEnoughSpace(String dir) {
        if (dir == null) {
            return false;
        }
        File file = new File(dir);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return false;
        }
        try {
            StatFs statFs = new StatFs(file.getPath());
            return statFs.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
