/*
 * Small file helpers: extension lookup, MD5 handed to MD5Utils, a free-space query, and deletion
 * of single files or whole directory trees. deleteDir recurses depth first so that each directory
 * is empty before its own delete.
 */
package com.altavan.sportdv.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public class FileUtils {

    /**
     * The extension after the last dot, e.g. "MP4"; "" when the name has none.
     */
    public static String getFileType(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Only the text after the last dot counts: "a.b.MP4" gives "MP4", while "MP4" and "clip."
        // both give "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static String getFileSuffix(String fileName) {
        return getFileType(fileName);
    }

    public static String getFileMd5(File file) {
        return MD5Utils.getFileMD5(file);
    }

    /**
     * Free bytes where the app keeps its media, or -1 when that cannot be read.
     */
    public static long getAvailableStorageSize(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files folder is used instead.
            if (dir == null) {
                dir = context.getFilesDir();
            }
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Only regular files are deleted; a directory or missing path returns false.
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        // The result reflects only this directory's own delete; if any child failed to go, the
        // directory is still non-empty and false comes back.
        return dir.delete();
    }
}
