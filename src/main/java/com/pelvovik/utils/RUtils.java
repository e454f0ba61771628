/*
 * Reads bitmaps and file descriptors from strings that may be content or file URIs or plain paths.
 * decodeBitmap opens URI-like strings through the ContentResolver, decodes from the descriptor and
 * closes it; for plain paths, or when opening fails, it decodes from the path string. Both openers
 * share the same prefix test.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RUtils {

    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options opts) {
        ParcelFileDescriptor parcelFileDescriptor = openParcelFileDescriptor(context, path);
        // A null descriptor covers both plain paths and URIs that failed to open, so both end up
        // in decodeFile with the raw string.
        if (parcelFileDescriptor != null) {
            try {
                return BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, opts);
            } finally {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return BitmapFactory.decodeFile(path, opts);
        }
    }

    private static ParcelFileDescriptor openParcelFileDescriptor(Context context, String path) {
        try {
            // Any exception while opening, such as a missing file or a denied permission, is
            // printed and becomes null.
            if (isContentOrFileUri(path)) {
                return context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static FileDescriptor getFileDescriptor(Context context, String path) {
        try {
            if (isContentOrFileUri(path)) {
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver()
                        .openFileDescriptor(Uri.parse(path), "r");
                // Returns the descriptor of a read-only open; plain paths and any failure give
                // null.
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
        // Only the scheme word is tested, without ://, so any string starting with file or content
        // counts, e.g. files/a.png.
        return !TextUtils.isEmpty(videoPath) && (videoPath.startsWith("content") || videoPath.startsWith("file"));
    }

    public static boolean isContentUri(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith("content://");
    }
}
