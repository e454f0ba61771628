/*
 * Builds timestamped file paths for videos and images under a shared root folder and makes sure
 * that folder exists. setRootPath must run first, because createFilePath passes rootPath to new
 * File, which throws NullPointerException on null. Each path call also adds or removes a .nomedia
 * marker, the Android convention for hiding a folder from the media scanner.
 */
package com.sr.uisdk.utils;

import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 路径工具类
 *
 */
public class PathUtils {

    public static String rootPath;


    /**
     * With enable true the .nomedia file is deleted so media in the folder can be scanned; with
     * false it is created. Failures of mkdirs and createNewFile are ignored.
     */
    public static void ensureDirWithNoMedia(File folder, boolean enable) {

        if (!folder.exists()) {

            folder.mkdirs();

        }

        File nomediaFile = new File(folder, ".nomedia");

        if (enable) {

            if (nomediaFile.exists()) {

                nomediaFile.delete();

            }

        } else {

            if (!nomediaFile.exists()) {

                try {

                    nomediaFile.createNewFile();

                } catch (IOException e) {

                }

            }

        }

    }


    public static String createVideoPath(String suffix) {

        // noMedia true here ends up deleting .nomedia, so saved videos stay visible to the media
        // scanner.
        return createFilePath(rootPath, "Video", suffix, true);

    }

    public static String createImagePath() {
        String imagePath = null;
        // On Android Q and newer no path is built and null is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Android Q.
            imagePath = createFilePath(rootPath, "IMG", "jpg", true);
        }
        return imagePath;
    }

    public static String createFilePath(String folderPath, String header, String suffix, boolean noMedia) {

        File folder = new File(folderPath);

        ensureDirWithNoMedia(folder, noMedia);

        // The name is header_date_time.suffix, with the date as yyyyMMdd and the time as kkmmss
        // (hour 01 to 24); two calls in the same second give the same name.
        String fileName = String.format("%s_%s.%s", header, DateFormat.format("yyyyMMdd_kkmmss", new Date()), suffix);

        File file = new File(folder, fileName);

        return file.toString();

    }

    public static String getRootPath() {

        return rootPath;

    }

    public static void setRootPath(String rootPath) {

        // The "/sr" suffix is always appended, so a null argument gives "null/sr".
        PathUtils.rootPath = rootPath + "/sr";

        if (!TextUtils.isEmpty(PathUtils.rootPath)) {

            File folder = new File(PathUtils.rootPath);

            if (!folder.exists()) {

                folder.mkdirs();

            }

        }

    }

}
