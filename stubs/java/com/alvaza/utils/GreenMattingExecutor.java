/*
 * Plain stand-in for the engine's green-screen matting executor (native in the SDK), which is not
 * in the tree. Written from its caller (the lite matting's MLKitSegmentationEngine): each frame
 * becomes a mask, white where the picture is kept and transparent where green dominates.
 */
package com.alvaza.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GreenMattingExecutor {
    private int width;
    private int height;

    public void initialize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A pixel is screen when its green exceeds both red and blue by more than 40. */
    public Bitmap processBitmap(Bitmap bitmap) {
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("GreenMattingExecutor is not initialized");
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int g = Color.green(c);
            boolean screen = g - Color.red(c) > 40 && g - Color.blue(c) > 40;
            pixels[i] = screen ? Color.TRANSPARENT : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public void release() {
        width = 0;
        height = 0;
    }
}
