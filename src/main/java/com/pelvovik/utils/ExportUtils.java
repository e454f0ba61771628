/*
 * Builds MediaStore ContentValues for exported videos, images and audio, and registers an exported
 * file with the media store. downloadType picks the MIME type and the destination table: in the
 * branches shown, 0 goes to the video table, 3 to audio, and 1 and 2 to images, with 2 typed as
 * GIF. insertMediaToStore uses buildVideoValues for every type, adds the full path in the DATA
 * column, inserts the row and then asks the media scanner to scan the file. On Android Q and later
 * insertMediaToStore does nothing.
 */
package com.pelvovik.utils;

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
     * The MIME type comes from the file name only for type 0; 2 and 3 get fixed types and any
     * other value falls back to image/jpeg. Only type 0 also writes the title as artist and
     * description.
     */
    public static ContentValues buildImageValues(int width, int height,
                                                 int downloadType, String musicTitle, String videoFileName) {
        ContentValues dstImageValues;
        String dstImageMimeType;
        long nowSec;
        final String dstImageTitle = musicTitle;
        final String dstImageFileName = videoFileName;
        dstImageValues = new ContentValues();
        dstImageValues.put(MediaStore.Video.Media.TITLE, dstImageTitle);
        if (downloadType == 0) {
            // Yields null when the name has no recognizable extension, so MIME_TYPE is then stored
            // as null.
            dstImageMimeType = ExportUtils.getMimeTypeFromPath(dstImageFileName);
            dstImageValues.put(MediaStore.Video.Media.ARTIST, dstImageTitle);
            dstImageValues.put(MediaStore.Video.Media.DESCRIPTION, dstImageTitle);
        } else if (downloadType == 2) {
            dstImageMimeType = "image/gif";
        } else if (downloadType == 3) {
            dstImageMimeType = "audio/mpeg";
        } else {
            dstImageMimeType = "image/jpeg";
        }
        dstImageValues.put(MediaStore.Video.Media.MIME_TYPE, dstImageMimeType);
        nowSec = System.currentTimeMillis();
        // The value is milliseconds since the epoch, not seconds, and is stored as a string.
        dstImageValues.put(MediaStore.Video.Media.DATE_TAKEN, String.valueOf(nowSec));
        dstImageValues.put(MediaStore.MediaColumns.WIDTH, width);
        dstImageValues.put(MediaStore.MediaColumns.HEIGHT, height);
        dstImageValues.put(MediaStore.Video.Media.DISPLAY_NAME, dstImageFileName);
        return dstImageValues;
    }

    public static ContentValues buildVideoValues(int width, int height,
                                                 int downloadType, String musicTitle, String videoFileName, int duration) {
        ContentValues dstVideoValues = new ContentValues();
        final String dstVideoTitle = musicTitle;
        final String dstVideoFileName = videoFileName;
        dstVideoValues.put(MediaStore.Video.Media.TITLE, dstVideoTitle);
        dstVideoValues.put(MediaStore.Video.Media.ARTIST, dstVideoTitle);

        // Only types 0, 4, 7 and 9 get a description; every other type gets title and artist only.
        if (downloadType == 0 || downloadType == 0x04 || downloadType == 0x07 || downloadType == 0x09) {
            dstVideoValues.put(MediaStore.Video.Media.DESCRIPTION, dstVideoTitle);
        }
        // Unlike buildImageValues, the MIME type always comes from the file extension, so an audio
        // or image name is typed by its extension.
        dstVideoValues.put(MediaStore.Video.Media.MIME_TYPE, ExportUtils.getMimeTypeFromFileName(dstVideoFileName));
        long nowSec = System.currentTimeMillis();
        dstVideoValues.put(MediaStore.Video.Media.DATE_TAKEN, String.valueOf(nowSec));
        dstVideoValues.put(MediaStore.MediaColumns.WIDTH, width);
        dstVideoValues.put(MediaStore.MediaColumns.HEIGHT, height);
        dstVideoValues.put(MediaStore.Video.Media.DISPLAY_NAME, dstVideoFileName);
        // Zero or a negative duration leaves the column out; insertMediaToStore always passes 0.
        if (duration > 0) {
            dstVideoValues.put(MediaStore.Video.Media.DURATION, duration);
        }
        return dstVideoValues;
    }

    /**
     * Takes the extension that MimeTypeMap parses from the string, lowercases it and maps it; an
     * empty or unknown extension returns null.
     */
    public static String getMimeTypeFromPath(String path) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Same steps as getMimeTypeFromPath, giving the same result for the same string.
     */
    public static String getMimeTypeFromFileName(String fileName) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType;
    }

    public static void insertMediaToStore(Context context,String fileName,int width,int height,int downloadType,String musicTitle){
        // Inserts only below Android Q; on Q and later the method returns without writing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Uri dstMediaUri = null;
            ContentValues dstMediaValues;
            File dstMediaFile  = new File(fileName);
            final String dstMediaFileName = fileName;
            // The display name is the last path segment, while DATA below gets the full path.
            dstMediaValues = ExportUtils.buildVideoValues(width, height, downloadType, musicTitle, dstMediaFile.getName(), 0);
            dstMediaValues.put(MediaStore.MediaColumns.DATA, dstMediaFileName);
            if (downloadType == 0) {
                dstMediaUri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, dstMediaValues);
            } else if (downloadType == 3) {
                dstMediaUri = context.getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dstMediaValues);
            } else if (downloadType == 1 | downloadType == 2) {
                dstMediaUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dstMediaValues);
            }
            if (null != dstMediaUri) {
                // The scan request is sent only when the insert returned a Uri.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dstMediaFile)));
            }
        }
    }
}
