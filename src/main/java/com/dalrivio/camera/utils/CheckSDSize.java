package com.dalrivio.camera.utils;

import android.os.StatFs;

import java.io.File;

/**
 * Free space before recording: a recording needs at least MIN_FREE_BYTES free where it is written.
 */
public class CheckSDSize {
    /** 100 MB. */
    public static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    /**
     * @param path the file or folder the recording goes to; its nearest existing folder is checked
     */
    public static boolean hasEnoughSpace(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes() >= MIN_FREE_BYTES;
    }
}
