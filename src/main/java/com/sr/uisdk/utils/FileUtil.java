package com.sr.uisdk.utils;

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

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Method;

public class FileUtil {
    public static Uri toFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                //适配7.0
                Method method = StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            } catch (Exception e) {
                Log.w("FileUtil", Log.getStackTraceString(e));
            }
        }
        return Uri.parse("file://" + file.getAbsolutePath());
    }

    public static Uri getAudioUri(Context context, File file) {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/audio/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }

        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    /**
     * Same path lookup against the generic Files table but with no insert, so a file not yet
     * indexed yields null and getUri falls back to a file Uri.
     */
    public static Uri getFilesUri(Context context, File file) {
        Uri uri = null;
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        String where = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, where, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = MediaStore.Files.getContentUri("external", id);
            }
            cursor.close();
        }

        return uri;
    }


    /**
     * Returns null for a null context, a null or missing file, or a missing READ_EXTERNAL_STORAGE
     * grant; that grant is not checked on API 33+ when the app also targets API 33+.
     */
    public static Uri getUri(Context context, String mimeType, File file) {
        if (context == null)
            return null;
        if (file == null || !file.exists())
            return null;
        //判断授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
            //android13 且 target 33+ 时不检查读取权限
        } else {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        Uri mediaUri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mediaUri = Uri.fromFile(file);
        } else {
            String realMimeType = mimeType;
            if (TextUtils.isEmpty(realMimeType)) {
                realMimeType = "*/*";
            }

            switch (realMimeType) {
                case "image/*":
                    mediaUri = getImageUri(context, file);
                    break;
                case "video/*":
                    mediaUri = getVideoUri(context, file);
                    break;
                case "audio/*":
                    mediaUri = getAudioUri(context, file);
                    break;
                case "*/*":
                    mediaUri = getFilesUri(context, file);
                    break;
            }
        }
        // This also covers a failed lookup or insert in the helpers, so once the checks above pass
        // the result is never null.
        if (mediaUri == null)
            mediaUri = FileUtil.toFileUri(file);
        return mediaUri;
    }

    public static Uri getImageUri(Context context, File file) {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }

        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    public static String getMediaType(String path) {
        String type = FileUtils.getMimeType(path);
        if (type.startsWith("video")) {
            type = "video/*";
        } else if (type.startsWith("image")) {
            type = "image/*";
        } else if (type.startsWith("audio")) {
            type = "audio/*";
        } else {
            type = "*/*";
        }
        return type;
    }

    public static Uri getVideoUri(Context context, File file) {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }

        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

}
