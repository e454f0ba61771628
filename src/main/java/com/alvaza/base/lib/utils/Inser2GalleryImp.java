/*
 * Registers an existing image or video file with the Android MediaStore so it appears in the
 * gallery. insertMediaToGallery builds the column values with buildMediaValues and picks the
 * images or video collection from the type code. It then takes one of two paths. On Android 10 (Q)
 * and later, a file under the app-specific external directory is copied into a new pending entry
 * by copyFileToMediaStore. Otherwise a row pointing at the file's own path is inserted and a
 * media-scanner broadcast is sent. The caller gets the new entry's Uri, or null when nothing was
 * registered.
 */
package com.alvaza.base.lib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Package-private static helpers that InsertToGalleryUtils calls after it has measured the file.
 */
class Inser2GalleryImp {
    /**
     * 构造 ContentValues
     */
    private static ContentValues buildMediaValues(int type, File file, int width, int height, int duration, String description) {
        // Type 1 gets video/mp4 with width, height and duration, and type 0 gets image/jpeg with
        // width and height. Any other type keeps only the shared columns. The one description
        // string fills title, artist and description alike.
        ContentValues values = new ContentValues();

        values.put("title", description);
        if (type == 1) {
            values.put("mime_type", "video/mp4");
            values.put("width", width);
            values.put("height", height);
            values.put("duration", duration);
        } else if (type == 0) {
            values.put("mime_type", "image/jpeg");
            values.put("width", width);
            values.put("height", height);
        }

        values.put("artist", description);
        // The taken time is the current epoch time in milliseconds, stored as a string.
        values.put("datetaken", String.valueOf(System.currentTimeMillis()));
        values.put("description", description);

        // The display name is the last path segment, e.g. /sdcard/a/clip.mp4 gives clip.mp4.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        return values;
    }

    /**
     * 插入媒体到指定目录
     *
     * @param mimeType          0-image  1-video
     * @param saveLocalLocation 保存的文件夹 默认DCIM/ve
     * @param width             视频分辨率【可以为0】
     * @param height            视频分辨率【可以为0】
     * @param duration          视频总时长:ms【可以为0】
     */
    public static Uri insertMediaToGallery(Context context, int mimeType, String filePath, String description, String saveLocalLocation, int width, int height, int duration) {
        LogUtil.d("Inser2GalleryImp", "insertMediaToGallery: " + filePath);

        // A null or empty path returns before any file or resolver access.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);

        ContentValues values = buildMediaValues(mimeType, file, width, height, duration, description);
        Uri collectionUri = null;

        // Any mimeType other than 0 or 1 leaves collectionUri null, so the method returns null.
        if (mimeType == 1)
            collectionUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        else if (mimeType == 0)
            collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        if (collectionUri == null) {
            return null;
        }

        // getExternalFilesDir(null) ends in .../Android/data/<package>/files, so its parent
        // matches any file the app keeps in its own external area. Such files are copied into
        // shared storage instead of being referenced by path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (file.getAbsolutePath().startsWith(context.getExternalFilesDir(null).getParent())) {
                //如果是应用内部目录文件
                return copyFileToMediaStore(context, collectionUri, file, values, saveLocalLocation);
            }
        }

        // On this path the row refers to the file in place through the _data column, so the file
        // has to stay at filePath.
        values.put("_data", file.getAbsolutePath());
        Uri insertUri = context.getContentResolver().insert(collectionUri, values);

        if (insertUri != null) {
            // The scan request lets the media scanner read the file's metadata for the new row. It
            // is sent only when the insert returned a Uri.
            Intent notify = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            context.sendBroadcast(notify);
        }

        return insertUri;
    }

    /**
     * Inserts a pending entry, streams the file's bytes into it, then publishes the entry and
     * removes the source file. It returns the entry Uri, or null when the insert or the copy
     * fails.
     */
    private static Uri copyFileToMediaStore(Context context, Uri collectionUri, File file, ContentValues values, String saveLocalLocation) {
        Uri insertUri = null;

        if (collectionUri == null)
            return null;
        else {
            // An empty saveLocalLocation falls back to DCIM/ve, a folder relative to shared
            // storage.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    TextUtils.isEmpty(saveLocalLocation) ? Environment.DIRECTORY_DCIM + "/ve" : saveLocalLocation);
            // IS_PENDING=1 keeps the entry hidden from other apps while its bytes are written. The
            // Video constant is the shared media column, so it applies to images too.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);

            ContentResolver resolver = context.getContentResolver();
            insertUri = resolver.insert(collectionUri, values);

            if (insertUri != null) {
                BufferedInputStream bis = null;
                OutputStream stream = null;

                try {
                    bis = new BufferedInputStream(new FileInputStream(file));
                    stream = resolver.openOutputStream(insertUri);

                    if (stream != null) {
                        // The buffer is 4 KiB. Only len bytes of each read are written, so a
                        // 10000-byte file goes out as 4096, 4096 and 1808 bytes.
                        byte[] buffer = new byte[1024 * 4];
                        int len;

                        while ((len = bis.read(buffer)) != -1) {
                            stream.write(buffer, 0, len);
                        }

                        stream.flush();
                        // The update re-sends the same values with IS_PENDING set to 0, which
                        // makes the finished entry visible.
                        values.put(MediaStore.Video.Media.IS_PENDING, 0);
                        resolver.update(insertUri, values, null, null);

                        //原文件没啥用了，清掉
                        FileUtils.deleteAll(file);
                    }
                } catch (IOException e) {
                    // On a copy error the inserted entry is removed and null is returned.
                    e.printStackTrace();
                    resolver.delete(insertUri, null, null);
                    insertUri = null;
                } finally {
                    // Both streams are closed whether the copy succeeded or failed. A close error
                    // is only printed.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return insertUri;
    }
}
