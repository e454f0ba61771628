/*
 * Registers an exported file with MediaStore so it appears in media apps. buildMediaValues fills
 * the column values, with getMimeType supplying the MIME type from the file name.
 * insertMediaAndNotify picks the media table by a numeric type, inserts those values and then
 * broadcasts a scan request for the file.
 */
package com.dalrivio.publik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

public class ExportUtils {

    /**
     * Title doubles as the artist. The description is added only for filerType 0, 4, 7 or 9.
     * Duration is added only when positive, so 0 or a negative value leaves the column out.
     */
    public static ContentValues buildMediaValues(int width, int height,
                                                 int filerType,
                                                 String title, String displayName,
                                                 int videoDuration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, title);
        if (filerType == 0
                || filerType == 4
                || filerType == 7
                || filerType == 9) {
            values.put("description", title);
        }

        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(displayName));
        // DATE_TAKEN is stored as the string form of the current time in milliseconds, not the
        // file's own time.
        values.put(MediaStore.Images.Media.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        if (videoDuration > 0) {
            values.put("duration", videoDuration);
        }
        return values;
    }

    //获取mimeType
    public static String getMimeType(String filePath) {
        // Returns null when the path has no extension. The extension is lowercased first, so
        // "clip.MP4" is looked up as "mp4".
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (!TextUtils.isEmpty(extension)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType;
    }


    public static void insertMediaAndNotify(Context context,
                                            String savePath,
                                            int width, int height,
                                            int type,
                                            String title,
                                            int durationMs) {
        // Only devices below Android 10 are handled. On Q and later this method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)//小于android10的老版本分区存储逻辑
        {
            // 保存并通知更新
            File file = new File(savePath);
            ContentValues values = buildMediaValues(width, height, type, title,
                    file.getName(), durationMs);
            // The DATA column holds the absolute path, which these older MediaStore versions use
            // to locate the file.
            values.put(MediaStore.MediaColumns.DATA, savePath);
            Uri uri = null;
            // Type 0 goes to video, 3 to audio, and 1 or 2 to images. Any other type inserts
            // nothing, leaves uri null and sends no broadcast.
            if (type == 0) {
                uri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else if (type == 3) {
                uri = context.getContentResolver()
                        .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                values);
            } else if (type == 2
                    | type == 1) {
                uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // The scan broadcast is sent only after a successful insert.
            if (uri != null) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file));
                context.sendBroadcast(mediaScanIntent);// 通知
            }
        }
    }
}
