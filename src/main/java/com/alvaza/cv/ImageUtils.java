/*
 * Wraps two native image operations on Android bitmaps: an HDR filter and mask-driven inpainting.
 * The convenience methods copy the source into a mutable bitmap with the same config and pass it
 * to the native call. On a non-negative native result they return that copy; otherwise they
 * recycle it and return null. The four-argument inpainting overload writes into a bitmap the
 * caller supplies.
 */
package com.alvaza.cv;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.alvaza.matting.internal.MattingBase;
import com.alvaza.utils.Log;

public class ImageUtils {

    public static class ImageInPaintingParams {
        public PointF maskMorphSize = new PointF(5, 5);
        public float threshold = 5;
        public int mode = 1;
    }

    public static Bitmap applyHDRFilter(Bitmap src) {
        Bitmap dst = src.copy(src.getConfig(), true);
        if (MattingBase.native_hdrProcess(src, dst) >= 0) {
            return dst;
        } else {
            dst.recycle();
        }
        return null;
    }

    public static Bitmap imageInPainting(Bitmap srcBitmap, Bitmap maskBitmap, ImageInPaintingParams params) {
        Bitmap dstBitmap = srcBitmap.copy(srcBitmap.getConfig(), true);
        if (imageInPainting(srcBitmap, maskBitmap, params, dstBitmap)) {
            return dstBitmap;
        } else {
            dstBitmap.recycle();
        }
        return null;
    }

    public static boolean imageInPainting(Bitmap srcbitmap, Bitmap maskBitmap, ImageInPaintingParams params, Bitmap outBitmap) {
        // The output must match the source in width and height, or native code is never called and
        // false comes back; the mask size is not checked here.
        if (outBitmap.getWidth() != srcbitmap.getWidth()
                || outBitmap.getHeight() != srcbitmap.getHeight()) {
            return false;
        }
        // Morph size goes to native code as a two-element array, x first, then y.
        float[] morphSize = new float[]{params.maskMorphSize.x, params.maskMorphSize.y};
        int result = MattingBase.native_imgInPainting(srcbitmap, maskBitmap, outBitmap, params.mode, morphSize, params.threshold);
        if (result >= 0) {
            return true;
        } else {
            Log.e("AlvaZa", "Image inpainting failed, result=" + result);
            return false;
        }
    }
}
