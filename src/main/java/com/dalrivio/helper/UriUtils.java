/*
 * Turns file paths and content URIs into usable file-system paths. getPathFromUri asks the
 * provider for a direct data path. If none is usable, it copies the content through copyToCache
 * into the external cache folder under the provider's display name. copyToCacheFile does the byte
 * copy, keeps the name inside the cache folder and reuses an existing copy of matching size.
 */
package com.dalrivio.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    /**
     *  copy the stream into a file of the external cache directory
     */

    public static File copyToCacheFile(Context context, InputStream inputStream, String fileName) throws IOException {
        // A null stream returns null; the stream is neither closed nor rewound here, so the caller
        // owns it.
        if (inputStream != null) {

            File cacheDir = context.getExternalCacheDir();
            File smallOutput = new File(cacheDir, fileName);
            // Names such as ../x that resolve outside the cache folder are rejected before
            // anything is written.
            if (cacheDir != null && !isInsideDir(cacheDir, smallOutput)) {
                throw new IOException("File name leaves the cache directory: " + fileName);
            }
            if (smallOutput.exists()) {
                long len = smallOutput.length();

                long ava = inputStream.available();

                // An existing copy is reused only when it is non-empty and its length equals
                // available(); otherwise it is deleted and written again.
                if (len > 0 && len == ava) { // exist cache
                    return smallOutput;
                } else {
                    smallOutput.delete();
                }
            }

            // The buffer is 8 KiB, which is 1024 shifted left by 3.
            byte bArr[] = new byte[1024 << 3];
            int l;
            OutputStream out = new FileOutputStream(smallOutput);
            boolean copied = false;
            try {
                while ((l = inputStream.read(bArr)) != -1) {
                    out.write(bArr, 0, l);
                }

                out.flush();
                copied = true;
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A read or write failure deletes the partial file, and the IOException reaches
                // the caller.
                if (!copied) {
                    smallOutput.delete();
                }
            }
            return smallOutput;
        }
        return null;
    }
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // A separator is added before the prefix test, so with base /x/cache the target
        // /x/cache2/f is rejected while /x/cache/f passes.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public static String getLegacyPath(Context context,Uri fileUri) {
        return com.alvaza.utils.UriUtils.getUriLegacyPath(context, fileUri);
    }
    public static String getPath(Context context, String path) {
        // Strings starting with content or file are resolved through the library as URIs; anything
        // else is returned as given.
        if (path.startsWith("content") || path.startsWith("file")) {
            return getLegacyPath(context, Uri.parse(path));
        }

        return path;
    }
    /**
     * File path of the uri, the content is copied into the cache directory if no usable path exists
     */
    public static String getPathFromUri(Context context, Uri uri, String mimeType) {
        if (uri == null) {
            return null;
        }
        String path = null;

        String[] projection = { MediaStore.Images.Media.DATA ,OpenableColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index > -1) {
                    // Data paths under the folder two levels above the app's external files folder
                    // are dropped, which forces a copy instead.
                    path = cursor.getString(column_index);
                    //排除应用私有目录的文件
                    if (!TextUtils.isEmpty(path)
                            && path.startsWith(context.getExternalFilesDir("").getParentFile().getParent())) {
                        path = null;
                    }
                }
                if (TextUtils.isEmpty(path)) {

                    String fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    if (fileName != null) {
                        // Keeping only the last name component stops a display name with slashes
                        // from choosing a subfolder.
                        fileName = new File(fileName).getName();
                    }
                    // A name without a dot gets an extension from mimeType: image gives .jpeg,
                    // audio gives .mp3 and anything else gives .mp4, so clip with video/mp4
                    // becomes clip.mp4.
                    if (fileName != null && !fileName.contains(".")
                        && !TextUtils.isEmpty(mimeType)
                    ){
                        if (mimeType.contains("image")){
                            fileName = fileName + ".jpeg";
                        }else if (mimeType.contains("audio")){
                            fileName = fileName + ".mp3";
                        }else {
                            fileName = fileName + ".mp4";
                        }

                    }

                    path = fileName == null ? null : copyToCache(context,uri,fileName);
                }
            }
            cursor.close();
        }
        return path;
    }
    public static String copyToCache(Context context, Uri uri,String fileName) {
        String clearPath = null;
        // URIs without an authority are not opened and yield null. Any exception, including one
        // caused by a null stream from the resolver, also yields null, and an opened stream is
        // closed in every case.
        if (uri.getAuthority() != null) {
            InputStream in = null;
            try {
                in = context.getContentResolver()
                        .openInputStream(uri);
                File file = copyToCacheFile(context, in, fileName);
                clearPath = file.getPath();
            } catch (Exception e) {

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return clearPath;
    }

    public static boolean isUri(String path) {
        return com.alvaza.utils.UriUtils.isUri(path);
    }

}
