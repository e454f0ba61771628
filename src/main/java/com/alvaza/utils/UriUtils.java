package com.alvaza.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.alvaza.internal.editor.utils.EditorUtils;

import java.io.FileNotFoundException;

/**
 * The type Uri utils.
 */
public class UriUtils {
    /**
     * 获取uri的绝对路径，非uri时原样返回。
     *
     * @param uri the uri
     * @return the absolute path
     */
    public static String getAbsolutePath(Context context, String uri) {
        // Only strings starting with "content" or "file" are resolved; anything else is returned
        // unchanged. A null uri throws.
        if (uri.startsWith("content") || uri.startsWith("file")) {
            uri = getUriLegacyPath(context, Uri.parse(uri));
        }
        return uri;
    }

    /**
     * 判断uri
     *
     * @param uri the uri
     * @return the boolean
     */
    public static boolean isUri(String uri) {
        // This is a prefix check only: null and empty give false, and a plain name like
        // "filename.mp4" also counts.
        return !TextUtils.isEmpty(uri) && (uri.startsWith("content") || uri.startsWith("file"));
    }

    /**
     * 获取FileDescriptor
     *
     * @param uri the uri
     * @return the file descriptor, which the caller closes
     */
    public static ParcelFileDescriptor getFileDescriptor(Context context, String uri) {
        // Returns null for a non-URI string or when opening fails; the exception is printed, not
        // rethrown.
        try {
            if (isUri(uri)) {
                Uri selectedImage = Uri.parse(uri);
                return context.getContentResolver().openFileDescriptor(selectedImage, "r");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取uri对应的文件路径
     *
     * @param context the context
     * @param uri     the uri
     * @return uri legacy path
     */
    public static String getUriLegacyPath(Context context, Uri uri) {
        return EditorUtils.getUriLegacyPath(context, uri);
    }

}
