/*
 * Opens media given either as a content or file URI string or as a plain path. decodeBitmap and
 * createMetadataRetriever both first try a read-only descriptor through the ContentResolver, close
 * it right after use, and fall back to the raw string when no descriptor is available.
 */
package com.dalrivio.publik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.IOException;

public class RUtils {
    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options sBitmapOptions) {
        ParcelFileDescriptor parcelFileDescriptor;

        parcelFileDescriptor = openParcelFileDescriptor(context, path);

        // Null from the open step (no URI prefix, or the open failed) falls back to decoding the
        // string as a file path; otherwise the descriptor is closed once decoding returns.
        if (parcelFileDescriptor != null) {
            try {
                return BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null,
                        sBitmapOptions);
            } finally {
                closeQuietly(parcelFileDescriptor);
            }
        } else {
            return BitmapFactory.decodeFile(path, sBitmapOptions);
        }
    }

    public static MediaMetadataRetriever createMetadataRetriever(Context context, String path) {
        MediaMetadataRetriever retriever = null;
        // A RuntimeException from setDataSource is swallowed and the retriever is still returned
        // without a data source; the caller owns it and must release it.
        try {
            retriever = new MediaMetadataRetriever();
            ParcelFileDescriptor pfd = openParcelFileDescriptor(context, path);
            if (pfd != null) {
                try {
                    retriever.setDataSource(pfd.getFileDescriptor());
                } finally {
                    closeQuietly(pfd);
                }
            } else retriever.setDataSource(path);
        } catch (RuntimeException e) {
            return retriever;
        }
        return retriever;
    }

    private static ParcelFileDescriptor openParcelFileDescriptor(Context context, String path) {
        try {
            // Any failure to open is logged and turned into null, so callers fall back to the
            // path.
            if (isContentOrFilePath(path)) {
                return context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void closeQuietly(ParcelFileDescriptor pfd) {
        try {
            pfd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isContentOrFilePath(String path) {
        // Prefix test only, with no ":" check, so a relative path such as files/a.mp4 also goes to
        // the ContentResolver first.
        if (!TextUtils.isEmpty(path) && (path.startsWith("content") || path.startsWith("file"))) {
            return true;
        }
        return false;
    }
}
