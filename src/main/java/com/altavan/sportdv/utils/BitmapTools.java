/*
 * Decodes image bytes into a bitmap sized for a target box. Subsampling during decode keeps memory
 * down, and a matrix scale then enlarges the result if it is still smaller than the box in both
 * dimensions.
 */
package com.altavan.sportdv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapTools {

    /**
     * Needs options filled by a bounds-only decode. Doubles the sample size until both sides fit
     * the target, then keeps doubling while the result at 4 bytes per pixel would exceed 10 MiB.
     * Example: 4000x3000 into 1000x1000 tries 1, 2 and 4, giving 1000x750 at 3 MB, so the result
     * is 4.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        int sampleSize = 1;
        final int originalHeight = options.outHeight;
        final int originalWidth = options.outWidth;
        while (originalHeight / sampleSize > targetHeight || originalWidth / sampleSize > targetWidth) {
            sampleSize = sampleSize * 2;
        }

        long pixelMax = 10 * 1024 * 1024;
        while ((originalHeight * originalWidth / (sampleSize * sampleSize)) * 4 > pixelMax) {
            sampleSize = sampleSize * 2;
        }
        return sampleSize;
    }

    public static Bitmap decodeSampledBitmap(byte[] data, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills in only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = calculateSampleSize(options, targetWidth, targetHeight);

        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        bitmap = scaleBitmap(bitmap, targetWidth, targetHeight);
        return bitmap;
    }

    /**
     * Returns null for a null bitmap or when the copy runs out of memory, and in that case
     * recycles the input, so callers must not reuse it. Example: 200x100 into 400x400 takes the
     * width branch with scale 2, giving 400x200.
     */
    public static Bitmap scaleBitmap(final Bitmap bitmap, float maxWidth, float maxHeight) {
        if (bitmap == null) {
            return bitmap;
        }
        float scale = 1;
        // Only enlarges a bitmap that is smaller than the target in both dimensions
        if (!(bitmap.getWidth() >= maxWidth) && !(bitmap.getHeight() >= maxHeight)) {
            if (maxWidth * bitmap.getHeight() > maxHeight * bitmap.getWidth()) {
                scale = maxHeight / bitmap.getHeight();
            } else if (maxWidth * bitmap.getHeight() <= maxHeight * bitmap.getWidth()) {
                scale = maxWidth / bitmap.getWidth();
            }
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap dstBitmap = null;
        try {
            dstBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
            return null;
        }
        return dstBitmap;
    }
}
