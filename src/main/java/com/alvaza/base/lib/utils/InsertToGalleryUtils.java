/*
 * Offers the public calls that put a media file into the gallery. Calls by path are routed by file
 * extension, or by method choice, to insertImageToGallery or insertVideoToGallery. These measure
 * the file, with a bitmap decode for images or MediaMetadataRetriever for videos, and pass the
 * size to Inser2GalleryImp.insertMediaToGallery. The String-returning variants then look up the
 * _data path of the returned Uri and fall back to the source path. getFileDescriptor separately
 * opens content: or file: strings for reading.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.FileDescriptor;

public class InsertToGalleryUtils {
    /**
     * Returns the _data column of the row at uri. It returns null when uri is null, when running
     * below Android Q, or when the query yields no rows. With several rows, the last row's value
     * is the one kept.
     */
    private static String queryDataPath(Context context, Uri uri) {
        String path = null;

        if (uri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return path;

        String TAG = "InsertToGalleryUtils";
        LogUtil.i(TAG, "queryPath: " + uri);
        Cursor actualimagecursor = context.getContentResolver().query(uri, null, null, null, null);
        if (actualimagecursor != null) {
            while (actualimagecursor.moveToNext()) {
                path = actualimagecursor.getString(actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA));
                LogUtil.i(TAG, "queryPath: > " + path);
            }
            actualimagecursor.close();
        }

        return path;
    }

    private static boolean isContentOrFileUri(String uriPath) {
        return !TextUtils.isEmpty(uriPath) && (uriPath.startsWith("content") || uriPath.startsWith("file"));
    }

    /**
     * Opens the string as a read-only Uri. A plain path, or any exception such as a missing file
     * or a denied permission, gives null.
     */
    private static ParcelFileDescriptor openParcelFileDescriptor(Context context, String uriPath) {
        try {
            if (InsertToGalleryUtils.isContentOrFileUri(uriPath))
                return context.getContentResolver().openFileDescriptor(Uri.parse(uriPath), "r");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取Uri的FileDescriptor
     */
    public static FileDescriptor getFileDescriptor(Context context, String uriPath) {
        // Null when the string is not a content: or file: Uri, or when it cannot be opened.
        ParcelFileDescriptor parcelFileDescriptor = openParcelFileDescriptor(context, uriPath);
        return parcelFileDescriptor != null ? parcelFileDescriptor.getFileDescriptor() : null;
    }

    /**
     * Routes by extension through insertToGallery. It returns the gallery's file path, or srcPath
     * when the insert failed or the lookup found nothing, which is always the case below Android
     * Q.
     */
    public static String insert2Gallery(Context context, String srcPath, String description, String saveLocalLocation) {
        Uri uri = insertToGallery(context, srcPath, description, saveLocalLocation);
        String filepath = queryDataPath(context, uri);
        if (!TextUtils.isEmpty(filepath))
            return filepath;

        return srcPath;
    }

    /**
     * 插入图片到相册目录
     *
     * @param srcPath           图片路径
     * @param description       描述
     * @param saveLocalLocation 保存的文件夹 默认DCIM/ve
     */
    public static String insertImage2Gallery(Context context, String srcPath, String description, String saveLocalLocation) {
        // Same fallback as insert2Gallery, except that srcPath is always treated as an image.
        Uri uri = insertImageToGallery(context, srcPath, description, saveLocalLocation);
        String filepath = queryDataPath(context, uri);
        if (!TextUtils.isEmpty(filepath))
            return filepath;

        return srcPath;
    }

    /**
     * 插入图片到相册目录
     *
     * @param srcPath           图片路径
     * @param description       描述
     * @param saveLocalLocation 保存的文件夹 默认DCIM/ve
     */
    public static Uri insertImageToGallery(Context context, String srcPath, String description, String saveLocalLocation) {
        if (TextUtils.isEmpty(srcPath))
            return null;

        Uri uri = null;
        try {
            // decodeFile returns null for a file it cannot decode. The exception from getWidth is
            // then caught, and null is returned without any insert.
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            uri = Inser2GalleryImp.insertMediaToGallery(context, 0, srcPath, description, saveLocalLocation, bitmap.getWidth(), bitmap.getHeight(), 0);
            // The bitmap serves only to read its size and is recycled right after.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /***
     * 根据路径插入到相册
     */
    public static Uri insertToGallery(Context context, String srcPath, String description, String saveLocalLocation) {
        if (TextUtils.isEmpty(srcPath))
            return null;

        // Matching uses the lowercase suffix only. So A.JPG counts as an image, while clip.mp4 or
        // a path with no extension goes to the video branch.
        String format = srcPath.toLowerCase();
        if (format.endsWith("jpg") || format.endsWith("jpeg") || format.endsWith("webp") ||
                format.endsWith("png") || format.endsWith("apng") || format.endsWith("gif") ||
                format.endsWith("bmp") || format.endsWith("tif") || format.endsWith("raw") || format.endsWith("exif")) {
            return insertImageToGallery(context, srcPath, description, saveLocalLocation);
        } else {
            return insertVideoToGallery(context, srcPath, description, saveLocalLocation);
        }
    }

    /**
     * 插入视频到相册目录
     *
     * @param srcPath           视频路径
     * @param description       描述
     * @param saveLocalLocation 保存的文件夹 默认DCIM/ve
     */
    public static String insertVideo2Gallery(Context context, String srcPath, String description, String saveLocalLocation) {
        Uri uri = insertVideoToGallery(context, srcPath, description, saveLocalLocation);
        String filepath = queryDataPath(context, uri);
        if (!TextUtils.isEmpty(filepath))
            return filepath;

        return srcPath;
    }

    /**
     * 插入视频到相册目录
     *
     * @param srcPath           视频路径
     * @param description       描述
     * @param saveLocalLocation 保存的文件夹 默认DCIM/ve
     */
    public static Uri insertVideoToGallery(Context context, String srcPath, String description, String saveLocalLocation) {
        if (TextUtils.isEmpty(srcPath))
            return null;

        MediaMetadataRetriever retriever = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        // Starting at 0 lets a failed metadata read still insert the video, with zero width,
        // height and duration.
        int width = 0;
        int height = 0;
        int duration = 0;
        try {
            retriever = new MediaMetadataRetriever();
            // content: and file: strings are read through a descriptor. Anything else is handed to
            // setDataSource as a filesystem path.
            parcelFileDescriptor = openParcelFileDescriptor(context, srcPath);
            if (parcelFileDescriptor != null)
                retriever.setDataSource(parcelFileDescriptor.getFileDescriptor());
            else
                retriever.setDataSource(srcPath);

            // Metadata comes back as strings, and duration is in milliseconds, e.g. "15300" parses
            // to 15300. A null or non-numeric value throws, which leaves that field and the later
            // ones at 0.
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The retriever and the descriptor are released in separate try blocks, so a failure
            // on one still closes the other.
            try {
                if (retriever != null)
                    retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (parcelFileDescriptor != null)
                    parcelFileDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Type 1 selects the video collection and the video/mp4 values.
        return Inser2GalleryImp.insertMediaToGallery(context, 1, srcPath, description, saveLocalLocation, width, height, duration);
    }
}
