/*
 * Static bitmap utilities backed by the AlvaZaHelper native library, which is loaded when the
 * class initializes unless CoreHelper is in external load mode. The image methods allocate a fresh
 * output Bitmap, have native code or a Canvas fill it, and recycle it and return null when the
 * native step signals failure. The register methods hand resource paths to CustomFilterLoader and
 * return its result.
 */
package com.alvaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;
import com.alvaza.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import package_filter.CustomFilterLoader;

public class AlvaZaHelper {
    static {
        if (!CoreHelper.isLoadLibraryExternal()) {
            try {
                System.loadLibrary("AlvaZaHelper");
            } catch (Error error) {
                Log.e("AlvaZaHelper", "Load native library failed,msg:" + error.getMessage());
            }
        }
    }


    /**
     * Private so the class is used only through its static methods.
     */
    private AlvaZaHelper() {

    }

    /**
     * 透射变换
     *
     * @param bitmap
     * @param source 真实bitmap中需要截取的rect，有时需要图像部分内容就使用
     * @param lt     左上角
     * @param rt     右上角
     * @param lb     左下角
     * @param rb     右下角
     * @param outR   透视变换后的截图在bitmap中的rect
     */

    public static Bitmap imageTransform(Bitmap bitmap, Rect source, Point lt, Point rt, Point lb, Point rb, Rect outR) {
        float[] _outR;
        _outR = new float[4];
        // The source rect and the four corner points are passed as floats, so source and all four
        // points must be non-null. The native call fills _outR with left, top, right and bottom of
        // the transformed area, and returns that area's pixels.
        byte[] _bitmap = nativeImageTransform(bitmap, source.left * 1.0f, source.top * 1.0f, source.right * 1.0f,
                source.bottom * 1.0f, lt.x * 1.0f, lt.y * 1.0f, rt.x * 1.0f, rt.y * 1.0f, lb.x * 1.0f, lb.y * 1.0f,
                rb.x * 1.0f, rb.y * 1.0f, _outR);
        // _outR bounds are inclusive, hence the +1. For example, _outR {10, 20, 109, 69} gives
        // width 100, height 50, and outR becomes (10, 20, 110, 70) in Rect's exclusive-right form.
        int width = (int) (_outR[2] - _outR[0] + 1.0f);
        int height = (int) (_outR[3] - _outR[1] + 1.0f);
        if (outR != null) {
            outR.left = (int) _outR[0];
            outR.top = (int) _outR[1];
            outR.right = (int) _outR[2] + 1;
            outR.bottom = (int) _outR[3] + 1;
        }
        // The byte array from the native call is copied as ARGB_8888 pixels, so it must hold at
        // least width*height*4 bytes.
        Bitmap _newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteBuffer b = ByteBuffer.wrap(_bitmap);
        _newBitmap.copyPixelsFromBuffer(b);
        return _newBitmap;
    }

    private static native int nativeDehaze(Bitmap bitmap, Bitmap newBitmap2);

    public static Bitmap dehazeBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        // The output copies the input's size and config, so the native dehaze writes into a bitmap
        // that matches its source.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        int r = nativeDehaze(bitmap, newBitmap);
        // For the native dehaze only a negative result is failure; 0 counts as success.
        if (r < 0) {
            newBitmap.recycle();
            return null;
        }

        return newBitmap;

    }

    public static final String KEY_EXT_PAINT = "extPaint";
    public static final String KEY_WRITE_MODE = "writingMode";

    /**
     * 图片转bitmap,pixelStride 同{@link Image.Plane#getPixelStride()},rowStride
     * 同{@link Image.Plane#getRowStride()}
     */
    @SuppressWarnings("unused")
    private static native int nativeImageToBitmap(Bitmap bitmap, Buffer buffer, int pixelStride, int rowStride);

    public static Bitmap mediaImageToBitmap(Image img) {
        // Only RGBA_8888 and RGBX_8888 images are converted; other formats return null before any
        // bitmap is allocated.
        if (img.getFormat() != PixelFormat.RGBA_8888 && img.getFormat() != PixelFormat.RGBX_8888)
            return null;
        final Bitmap bitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        // r starts at 0, so an image with no planes falls through to the failure branch; only the
        // first plane's buffer and strides are used.
        int r = 0;
        if (img.getPlanes().length > 0) {
            r = nativeImageToBitmap(bitmap, img.getPlanes()[0].getBuffer(), img.getPlanes()[0].getPixelStride(), img.getPlanes()[0].getRowStride());
        }

        // Unlike dehazeBitmap, a result of 0 is also failure here; the native call must return a
        // positive value.
        if (r <= 0) {
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }

    public static Bitmap mergeBitmap(Bitmap baseBitmap, Bitmap tableBitmap,
                                     Rect tableBitmapRect) {
        if (baseBitmap == null || baseBitmap.isRecycled())
            return null;
        if (tableBitmap == null || tableBitmap.isRecycled())
            return null;
        // The result always has the base bitmap's size; the base is drawn across the whole canvas,
        // then the overlay is scaled to fill tableBitmapRect, given in output pixel coordinates.
        Bitmap mbbitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mbbitmap);
        canvas.drawBitmap(
                baseBitmap,
                null,
                new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()),
                null);
        canvas.drawBitmap(tableBitmap, null, tableBitmapRect, null);
        return mbbitmap;
    }

    public static IEffect registerEffect(String path) {
        return CustomFilterLoader.loadEffect(path);
    }

    public static IAnimation registerAnim(String path) {
        // The one-argument form passes ignoreMarks as false.
        return CustomFilterLoader.loadAnimation(path, false);
    }

    public static IAnimation registerAnim(String path, boolean ignoreMarks) {
        return CustomFilterLoader.loadAnimation(path, ignoreMarks);
    }

    public static ITransition registerTransition(String path) {
        return CustomFilterLoader.loadTransition(path);
    }

    public static int registerMask(String path) {
        // Returns an int id from CustomFilterLoader.loadFilterId rather than a filter object.
        return CustomFilterLoader.loadFilterId(path);
    }

    private static native byte[] nativeImageTransform(
            Bitmap bitmap, float sl, float st, float dr, float db, float lt_x,
            float lt_y, float rt_x, float rt_y, float lb_x, float lb_y,
            float rb_x, float rb_y, float[] _outR);
}
