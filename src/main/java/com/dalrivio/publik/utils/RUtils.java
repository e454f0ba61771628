package com.dalrivio.publik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

public class RUtils {
    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options sBitmapOptions) {
        FileDescriptor fileDescriptor;

        fileDescriptor = getFileDescriptor3(context, path);

        if (fileDescriptor != null) {
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
                    sBitmapOptions);
        } else {
            return BitmapFactory.decodeFile(path, sBitmapOptions);
        }
    }

    /**
     * If setDataSource throws a RuntimeException, the retriever is still returned without a
     * source, so non-null does not mean it opened.
     */
    public static MediaMetadataRetriever createMetadataRetriever(Context context, String path) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            FileDescriptor fd = getFileDescriptor3(context, path);
            if (fd != null) retriever.setDataSource(fd);
            else retriever.setDataSource(path);
        } catch (RuntimeException e) {
            return retriever;
        }
        return retriever;
    }

    /**
     * Opens content and file URIs read-only through the ContentResolver. Any failure or other path
     * form gives null, and callers then use the plain path.
     */
    public static FileDescriptor getFileDescriptor3(Context context, String path) {
        FileDescriptor fileDescriptor;
        try {
            if (isContentOrFilePath(path)) {
                fileDescriptor = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r").getFileDescriptor();
                return fileDescriptor;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * This is only a prefix test, so any string starting with "content" or "file" passes, even
     * without "://".
     */
    public static boolean isContentOrFilePath(String path) {
        if (!TextUtils.isEmpty(path) && (path.startsWith("content") || path.startsWith("file"))) {
            return true;
        }
        return false;
    }
}
