package com.alvaza.internal.editor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvaza.models.SpeedCurvePoint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/** Paths, mime types, uri handling and small maths shared by the editor core. */
public final class EditorUtils {

    /** Where the editor keeps its assets, logs and temporary files. */
    public interface IPathUtils {
        String getAssetsPath();

        String getFileLogPath();

        String getTempFileNameForSdcard(String folder, String prefix);

        String getTempPath();
    }

    private static Context sContext;
    private static boolean sDebuggable;
    private static IPathUtils sPathUtils;

    private EditorUtils() {
    }

    public static void initialize(Context context, boolean debuggable, IPathUtils pathUtils) {
        sContext = context != null ? context.getApplicationContext() : null;
        sDebuggable = debuggable;
        sPathUtils = pathUtils;
    }

    /** The debug flag the editor was initialized with. */
    public static boolean getDebuggable() {
        return sDebuggable;
    }

    /** True when the host app is built debuggable. */
    public static boolean getAppDebuggable() {
        return sContext != null
                && (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getFileLogPath() {
        return sPathUtils != null ? sPathUtils.getFileLogPath() : null;
    }

    /** Size of the app's package file in bytes, as text ("0" when unknown). */
    public static String getFormatPackageSizeInfo(Context context) {
        String source = context.getApplicationInfo().sourceDir;
        return String.valueOf(source != null ? new File(source).length() : 0L);
    }

    /** A content:// or file:// string as a Uri; null for a plain path. */
    public static Uri parseSmartPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith(ContentResolver.SCHEME_CONTENT + "://")
                || path.startsWith(ContentResolver.SCHEME_FILE + "://")) {
            return Uri.parse(path);
        }
        return null;
    }

    /** A path the engine can take: file:// uris become plain paths, other uris and paths stay as given. */
    public static String getSmartUriPath(Context context, String path) {
        Uri uri = parseSmartPath(path);
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return path;
    }

    /** The file path MediaStore keeps for a content uri; null when it has none. */
    public static String getUriLegacyPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int index = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? c.getString(index) : null;
            }
        } catch (RuntimeException e) {
            Log.w("EditorUtils", "getUriLegacyPath: " + e);
        }
        return null;
    }

    /** Mime type of a path or uri ("" when unknown). */
    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        Uri uri = parseSmartPath(path);
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && sContext != null) {
            String type = sContext.getContentResolver().getType(uri);
            if (type != null) {
                return type;
            }
        }
        String name = uri != null && uri.getLastPathSegment() != null ? uri.getLastPathSegment() : path;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            // PAG files (captions, stickers) are images the engine reads as PAG (createMediaObject).
            if ("pag".equals(ext)) {
                return "image/pag";
            }
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.ROOT));
            }
            if (type != null) {
                return type;
            }
        }
        return "";
    }

    /** Rotation (0, 90, 180 or 270) the image's EXIF orientation asks for. */
    public static int getImageExifRotate(Context context, String path) {
        try {
            ExifInterface exif;
            Uri uri = parseSmartPath(path);
            if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    if (in == null) {
                        return 0;
                    }
                    exif = new ExifInterface(in);
                }
            } else {
                exif = new ExifInterface(getSmartUriPath(context, path));
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Played length of a clip of the given length under a speed curve: the points are (timeFactor
     * in 0..1, speed), speed linear between them; the length is the integral of 1/speed.
     */
    public static long getDurationForSpeedCurve(List<SpeedCurvePoint> points, long duration) {
        if (points == null || points.isEmpty()) {
            return duration;
        }
        if (points.size() == 1) {
            return (long) (duration / Math.max(points.get(0).speed, 0.01f));
        }
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            SpeedCurvePoint a = points.get(i - 1);
            SpeedCurvePoint b = points.get(i);
            double dt = (b.timeFactor - a.timeFactor) * (double) duration;
            double s0 = Math.max(a.speed, 0.01f);
            double s1 = Math.max(b.speed, 0.01f);
            if (Math.abs(s1 - s0) < 1e-6) {
                total += dt / s0;
            } else {
                total += dt * Math.log(s1 / s0) / (s1 - s0);
            }
        }
        return Math.round(total);
    }

    /** value rounded down to a multiple of align (at least align). */
    public static int alignValue(int value, int align) {
        if (align <= 1) {
            return value;
        }
        return Math.max(align, value / align * align);
    }

    public static float degreesToRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float radiansToDegrees(float radians) {
        return (float) Math.toDegrees(radians);
    }

    public static int utf8Length(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    public static int utf32Length(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
