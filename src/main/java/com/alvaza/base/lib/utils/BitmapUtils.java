package com.alvaza.base.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Saves bitmap to path in the format its ending names (png, webp, else jpeg). Returns false on failure. */
    public static boolean saveBitmapToFile(Bitmap bitmap, int quality, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            BitmapUtilsImp.saveBitmap(bitmap, new FileOutputStream(path), path, quality);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * As saveBitmapToFile(bitmap, quality, path), PNG when isPng and the path's ending names no format;
     * a write failure of that PNG is thrown to the caller.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, boolean isPng, int quality, String path) throws IOException {
        if (isPng && path != null && !path.toLowerCase().endsWith("png") && !path.toLowerCase().endsWith("webp")) {
            if (bitmap == null || bitmap.isRecycled()) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            }
        }
        return saveBitmapToFile(bitmap, quality, path);
    }

    /** Scales bitmap down so neither side exceeds maxSide; returns it unchanged when it already fits. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int max = Math.max(w, h);
        if (max <= maxSide || max == 0) {
            return bitmap;
        }
        float scale = maxSide / (float) max;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
