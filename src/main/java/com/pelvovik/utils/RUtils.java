package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

public class RUtils {

    /**
     * Content and file URIs are decoded through a ContentResolver descriptor. Any other string, or
     * a URI that fails to open, falls through to decodeFile on the raw string.
     */
    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options opts) {
        FileDescriptor fileDescriptor = getFileDescriptor2(context, path);
        if (fileDescriptor != null) {
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts);
        } else {
            return BitmapFactory.decodeFile(path, opts);
        }
    }


    public static FileDescriptor getFileDescriptor2(Context context, String path) {
        try {
            // Returns null for plain paths and for any open failure.
            if (isContentOrFileUri(path)) {
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver()
                        .openFileDescriptor(Uri.parse(path), "r");
                return parcelFileDescriptor.getFileDescriptor();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isContentOrFileUri(String videoPath) {
        // This is a prefix test only, so any string starting with "content" or "file", scheme or
        // not, counts.
        return !TextUtils.isEmpty(videoPath) && (videoPath.startsWith("content") || videoPath.startsWith("file"));
    }

    public static boolean isContentUri(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith("content://");
    }
}
