package com.pelvovik.utils.share;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Method;

public class FileUtil {

    /**
     * 将文件fileName转换为Uri
     */
    public static Uri toFileUri(File fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                String msg = Log.getStackTraceString(e);
                Log.e("FileUtil", msg);
            }
        }
        return Uri.parse("file://" + fileName.getAbsolutePath());
    }

    public static Uri getAudioContentUri(Context context, File audioFile) {
        String filePath = audioFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=? ", new String[]{
                        filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The id is read as an int and appended as decimal text, so id 42 gives
                // .../audio/media/42.
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/audio/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // Closed whether or not a row matched, before any insert is attempted.
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, filePath);
            return context
                    .getContentResolver()
                    .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            values);
        }
        return uri;
    }

    public static Uri getFilesContentUri(Context context, File audioFile) {
        String filePath = audioFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[]{
                        MediaStore.Files.FileColumns._ID},

                MediaStore.MediaColumns.DATA + "=? ", new String[]{
                        filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                uri = MediaStore.Files.getContentUri("external", id);
            }
            cursor.close();
        }
        return uri;
    }

    public static Uri getShareUri(Context context, @ShareContentType String type, File file) {

        if (context == null) {
            return null;
        }

        Uri uri = null;
        if (file == null || !file.exists()) {
            return null;
        } else {
            // On API 33 and above the READ_EXTERNAL_STORAGE check is skipped; below it, a missing
            // grant returns null with no fallback.
            if (Build.VERSION.SDK_INT >= 33) {

            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            // Below API 24 no MediaStore query or insert happens at all.
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file);
            } else {
                if (TextUtils.isEmpty(type)) {
                    type = "*/*";
                }
                switch (type) {
                    case "audio/*":
                        uri = getAudioContentUri(context, file);
                        break;
                    case "video/*":
                        uri = getVideoContentUri(context, file);
                        break;
                    case "image/*":
                        uri = getImageContentUri(context, file);
                        break;
                    case "*/*":
                        uri = getFilesContentUri(context, file);
                        break;
                }
            }
            if (uri == null) {
                uri = toFileUri(file);
            }
        }
        return uri;
    }

    /**
     * Image counterpart of getAudioContentUri: same path query and insert-on-miss, using the
     * images table and base Uri.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{
                        filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context
                    .getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
        }
        return uri;
    }

    /**
     * Video counterpart of getAudioContentUri, using the video table and base Uri.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ", new String[]{
                        filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            return context.getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            values);
        }
        return uri;
    }
}
