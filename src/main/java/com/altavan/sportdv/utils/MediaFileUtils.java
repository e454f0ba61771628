/*
 * Builds paths and File objects for where the app keeps media: a cache folder, folders under
 * external storage, the public DCIM folder, and app-specific DCIM and Movies folders. Each getter
 * creates its folder with mkdirs when it is absent. It then returns a child File named by the
 * argument without creating the file itself. The static paths are computed once, when the class is
 * first loaded.
 */
package com.altavan.sportdv.utils;

import android.os.Environment;

import com.blankj.utilcode.util.PathUtils;
import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.SportApplication;

import java.io.File;

public class MediaFileUtils {

    /**
     * Computed once at class load by utilcode's PathUtils, so later storage changes are not picked
     * up.
     */
    public static final String cacheDirPath = PathUtils.getCachePathExternalFirst();

    public static final String mediaDirPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/AKASO/akaso_media";

    /**
     * Parent folder of mediaDirPath, with a trailing slash.
     */
    public static final String akasoDirPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/AKASO/";

    /**
     * Public DCIM folder, distinct from the app-specific folder used by getAkasoGoDcimFile,
     * although both end in AKASO GO.
     */
    public static final String dcimDirPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + "/AKASO GO/";

    /**
     * Removing the .nomedia marker lets media scanners index the public folder; nothing happens if
     * the marker is absent.
     */
    public static void deleteNoMediaFile() {
        File file = new File(dcimDirPath, ".nomedia");
        if (file.exists()) {
            LogUtil.logVerbose("删除 .nomedia");
            file.delete();
        }
    }

    /**
     * The argument is a relative name; a name containing slashes points into subfolders that are
     * not created here.
     */
    public static File getCacheFile(String vararg) {
        File rootFile = new File(cacheDirPath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return new File(rootFile, vararg);
    }

    /**
     * Uses the app-specific external DCIM directory, so it needs the SportApplication instance to
     * be available.
     */
    public static File getAkasoGoDcimFile(String vararg) {
        File dcimFile =
                SportApplication.getInstance()
                        .getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File rootFile = new File(dcimFile, "AKASO GO");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return new File(rootFile, vararg);
    }

    public static File getAkasoGoFile(String vararg) {
        File rootFile = new File(dcimDirPath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return new File(rootFile, vararg);
    }

    public static File getMoviesFile(String vararg) {
        File moviesFile =
                SportApplication.getInstance()
                        .getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File rootFile = new File(moviesFile, "AKASO GO");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return new File(rootFile, vararg);
    }

    /**
     * Compares lower-cased, so "MP4" and "Mov" both count as video; a null suffix throws
     * NullPointerException.
     */
    public static boolean isVideoFile(String suffix) {
        switch (suffix.toLowerCase()) {
            case "mp4":
            case "lrv":
            case "3gp":
            case "mov":
                return true;
            default:
                return false;
        }
    }

}
