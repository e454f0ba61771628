/*
 * Publishes an existing local image or video file to the device gallery. insertToGallery validates
 * the file, its readability and its lower-cased extension against a per-kind whitelist. It then
 * picks the scoped MediaStore path on API 29 and above, or the public DCIM copy with a media scan
 * below that. Failures are logged and turned into a null Uri at that level, while the two path
 * methods themselves throw IOException. insertToGalleryAsync runs the same flow on an RxJava io
 * thread.
 */
package com.altavan.commlib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.altavan.commlib.LogUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class MediaStoreUtils {
    private static final String TAG = "MediaStoreUtils";
    /**
     * Subfolder name used under Movies or Pictures on API 29 and above, and under DCIM below it.
     */
    private static final String GALLERY_FOLDER = "Demo Camera";
    /**
     * 64 KiB chunk size shared by both stream copies.
     */
    private static final int COPY_BUFFER_SIZE = 64 * 1024;

    /**
     * Runs insertToGallery on an io thread and only logs the outcome, so the caller gets nothing
     * back.
     */
    public static void insertToGalleryAsync(Context context, File file, boolean isVideo) {
        Single.fromCallable(() -> insertToGallery(context, file, isVideo))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(insertUri -> {
                    LogUtil.logVerbose("插入相册：" + (insertUri != null)
                            + "\n插入相册Uri:" + insertUri);
                });
    }

    /**
     * Null context, null file, a missing, non-regular or unreadable file, or an unsupported
     * extension each return null after a debug log instead of throwing.
     */
    public static Uri insertToGallery(Context context, File file, boolean isVideo) {
        if (context == null) {
            LogUtil.logDebugWithTag(TAG, "insertToGallery: context is null");
            return null;
        }
        if (file == null) {
            LogUtil.logDebugWithTag(TAG, "insertToGallery: file is null");
            return null;
        }

        try {
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                LogUtil.logDebugWithTag(TAG, "File unavailable: " + file.getAbsolutePath());
                return null;
            }

            // The extension is lower-cased, so PHOTO.JPG passes as jpg, while a name with no dot
            // or a trailing dot gives an empty extension that no format accepts.
            String extension = getFileExtension(file.getName());
            if (!isSupportedFormat(extension, isVideo)) {
                LogUtil.logDebugWithTag(TAG, "Unsupported media format: " + file.getName());
                return null;
            }

            Context appContext = context.getApplicationContext();
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? insertToMediaStore(appContext, file, isVideo, extension)
                    : insertToGalleryLegacy(appContext, file, isVideo);
        } catch (Exception e) {
            LogUtil.logDebugWithTagAndException(TAG, "Failed to insert media: " + file.getAbsolutePath(), e);
            return null;
        } catch (LinkageError e) {
            LogUtil.logDebugWithTagAndException(TAG, "Media API linkage error: " + file.getAbsolutePath(), e);
            return null;
        }
    }

    /**
     * Creates a pending MediaStore row, streams the file into it, then clears IS_PENDING to
     * publish it. Any failure after the row exists deletes the row and rethrows.
     */
    public static Uri insertToMediaStore(Context context, File sourceFile, boolean isVideo,
                                         String extension) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Uri collection = isVideo
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String mimeType = getMimeType(extension, isVideo);
        String relativePath = isVideo
                ? Environment.DIRECTORY_MOVIES + "/" + GALLERY_FOLDER + "/"
                : Environment.DIRECTORY_PICTURES + "/" + GALLERY_FOLDER + "/";

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // IS_PENDING 1 keeps the new item hidden from other apps until the copy and publish
        // finish.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri insertUri = resolver.insert(collection, values);
        // A null insert means no row was created, so there is nothing to clean up.
        if (insertUri == null) {
            return null;
        }

        try {
            try (InputStream input = new FileInputStream(sourceFile);
                 OutputStream output = resolver.openOutputStream(insertUri, "w")) {
                // openOutputStream may return null, and this turns that case into an IOException
                // so the row is deleted below.
                if (output == null) {
                    throw new IOException("Unable to open MediaStore output stream");
                }
                byte[] buffer = new byte[COPY_BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                output.flush();
            }

            ContentValues finishPending = new ContentValues();
            finishPending.put(MediaStore.MediaColumns.IS_PENDING, 0);
            int updated = resolver.update(insertUri, finishPending, null, null);
            // Zero rows updated means the item stayed pending, so it is treated as a failure and
            // the catch deletes it.
            if (updated <= 0) {
                throw new IOException("Failed to publish media to gallery");
            }
            return insertUri;
        } catch (Throwable e) {
            try {
                resolver.delete(insertUri, null, null);
            } catch (Exception ignored) {
            }
            throw e;
        }
    }

    /**
     * Copies the file into the gallery folder under public DCIM and starts a media scan. It
     * returns a file Uri without waiting, because the scan completes asynchronously and its
     * callback only logs.
     */
    @SuppressWarnings("deprecation")
    public static Uri insertToGalleryLegacy(Context context, File sourceFile, boolean isVideo)
            throws IOException {
        File galleryDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                GALLERY_FOLDER
        );

        // A folder that is still missing after mkdirs aborts with IOException, which
        // insertToGallery logs and turns into null.
        if (!galleryDir.exists() && !galleryDir.mkdirs()) {
            throw new IOException("Cannot create gallery directory: " + galleryDir.getAbsolutePath());
        }

        File targetFile = new File(galleryDir, sourceFile.getName());
        // Canonical paths are compared so a file already in the gallery folder is not copied onto
        // itself, since opening the output would truncate it before it is read.
        if (!sourceFile.getCanonicalFile().equals(targetFile.getCanonicalFile())) {
            copyFile(sourceFile, targetFile);
        }

        MediaScannerConnection.scanFile(
                context,
                new String[]{targetFile.getAbsolutePath()},
                new String[]{getMimeType(getFileExtension(targetFile.getName()), isVideo)},
                (path, uri) -> LogUtil.logVerboseWithTag(
                        TAG,
                        "Media scan completed: " + path + ", uri=" + uri
                )
        );

        return Uri.fromFile(targetFile);
    }

    /**
     * Overwrites the target if it exists, and try-with-resources closes both streams even if a
     * read or write throws.
     */
    public static void copyFile(File source, File target) throws IOException {
        try (InputStream input = new FileInputStream(source);
             OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[COPY_BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
        }
    }

    /**
     * Only exact lower-case extensions match, and the video flag picks which list applies, so a
     * jpg passed as video is rejected.
     */
    public static boolean isSupportedFormat(String extension, boolean isVideo) {
        if (isVideo) {
            return "mp4".equals(extension)
                    || "mov".equals(extension)
                    || "m4v".equals(extension)
                    || "3gp".equals(extension)
                    || "3gpp".equals(extension)
                    || "mkv".equals(extension)
                    || "avi".equals(extension)
                    || "webm".equals(extension)
                    || "mts".equals(extension)
                    || "m2ts".equals(extension);
        }

        return "jpg".equals(extension)
                || "jpeg".equals(extension)
                || "png".equals(extension)
                || "dng".equals(extension)
                || "heic".equals(extension)
                || "heif".equals(extension)
                || "webp".equals(extension)
                || "bmp".equals(extension)
                || "gif".equals(extension)
                || "tif".equals(extension)
                || "tiff".equals(extension);
    }

    /**
     * Examples: clip.MP4 gives mp4, archive.tar.gz gives gz, and README or "name." give an empty
     * string.
     */
    public static String getFileExtension(String fileName) {
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot < 0 || lastDot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(lastDot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getMimeType(String extension, boolean isVideo) {
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "dng":
                return "image/x-adobe-dng";
            case "heic":
                return "image/heic";
            case "heif":
                return "image/heif";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "gif":
                return "image/gif";
            case "tif":
            case "tiff":
                return "image/tiff";
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "mov":
                return "video/quicktime";
            case "3gp":
            case "3gpp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "avi":
                return "video/x-msvideo";
            case "webm":
                return "video/webm";
            case "mts":
            case "m2ts":
                return "video/mp2t";
            default:
                return isVideo ? "video/*" : "image/*";
        }
    }
}
