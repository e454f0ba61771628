/*
 * Removes a watermark from a bitmap, using the watermark's alpha channel as the mask, then writes
 * the result to a temporary PNG. Returns that file's path, or null if rebuilding or saving fails.
 */
package com.pelvovik.mvp.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.utils.PEUtils;

import java.nio.ByteBuffer;

public class WatermarkModel {

    public String removeWatermark(Bitmap bitmap, Bitmap watermark) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        final byte[] destBuffer = BitmapUtil.bitmapToBytes(bitmap);
        Bitmap mask = watermark;
        // A watermark of another size is stretched to the bitmap's size so mask pixels line up one
        // to one.
        if (width != watermark.getWidth() || height != watermark.getHeight()) {
            Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dest);
            canvas.drawBitmap(watermark, null, new Rect(0, 0, width, height), null);
            mask = dest;
        }
        byte[] bytes = BitmapUtil.bitmapToBytes(mask);
        byte[] bytes2 = ByteBuffer.allocate(width * height).array();
        // Keeps every fourth byte, the alpha of each 4-byte pixel, giving a width*height mask; for
        // a 2x2 image bytes 3, 7, 11 and 15 are taken.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pos2 = i * width + j;
                bytes2[pos2] = bytes[pos2 * 4 + 3];
            }
        }
        // The image stride is width*4 bytes and the mask stride is width bytes; the result is
        // written into destBuffer in place.
        PEUtils.deLogoWithMask(width, height, width * 4, destBuffer, width, height, width, bytes2);

        String destPath = null;
        try {
            Bitmap destBitmap = BitmapUtil.bytesToBitmap(destBuffer, width, height);
            String folder = "Segment_reverse";
            destPath = PathUtils.createTempPath(folder, "png");
            BitmapUtils.saveBitmapToFile(destBitmap, true, 100, destPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The input bitmap is recycled on every path, so callers must not use it afterwards.
            // The caller's watermark is kept; only a scaled copy made here is recycled.
            bitmap.recycle();
            if (mask != watermark) {
                mask.recycle();
            }
        }
        return destPath;
    }


}
