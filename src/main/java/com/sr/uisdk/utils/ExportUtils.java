/*
 * Builds MediaStore metadata for a saved file and, below API 29, inserts a row pointing at a video
 * path into the external video table, then asks the media scanner to scan that file. The MIME
 * value is either fixed by a type code or looked up from the file name's extension.
 */
package com.sr.uisdk.utils;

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
     * The type selects the MIME value: 0 looks it up from the extension of name, 2 gives image/gif
     * and any other value image/jpeg, while the mimeType string fills title, artist and
     * description. For example, type 0 with name clip.mp4 gives video/mp4, and a name without a
     * known extension leaves the MIME value null.
     */
    public static ContentValues buildContentValues( //构建数据
                                                     final int w, final int h, final int type, final String mimeType, final String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, mimeType); //标题
        values.put(MediaStore.Video.Media.MIME_TYPE, type == 0 ? getMimeType(name) : (type == 2 ? "image/gif" : "image/jpeg")); //格式, type 为 0 时根据文件后缀名
        values.put(MediaStore.Video.Media.ARTIST, mimeType); // 创建者
        values.put(MediaStore.Video.Media.DATE_TAKEN, String.valueOf(System.currentTimeMillis())); //时间
        values.put(MediaStore.Video.Media.DESCRIPTION, mimeType); //描述
        values.put(MediaStore.Video.Media.WIDTH, w);
        values.put(MediaStore.Video.Media.HEIGHT, h);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name); //文件名
        return values;
    }

    /**
     * Lowercases the extension before the lookup and returns null when the URL has no extension or
     * the map has no entry for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    public static void saveVideoToMediaStore( //文件保存
                                              Context appContext, final String videoPath, final int w, final int h, final int mimeType, final String name) {
        // On API 29 and above the method returns without writing anything.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return;
        }
        // Here the int mimeType is the type selector, name fills title, artist and description,
        // and the file name taken from videoPath becomes the display name and drives the MIME
        // lookup.
        ContentValues values = buildContentValues(w, h, mimeType, name, new File(videoPath).getName());
        values.put(MediaStore.Video.Media.DATA, videoPath);
        //插入一行 传递数据
        Uri uri = appContext.getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The scan request is sent only when the insert produced a row.
        if (uri != null) {
            //通知
            appContext.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
        }
    }
}
