package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * The engine's bitmap: pixels the engine's canvas draws and uploads as a frame. Here it holds an
 * android.graphics.Bitmap of its own, so the bitmap it was made from may be recycled afterwards.
 */
public class BitmapEx {

    public enum Config {
        ARGB_8888(Bitmap.Config.ARGB_8888);

        final Bitmap.Config config;

        Config(Bitmap.Config config) {
            this.config = config;
        }
    }

    private final Bitmap bitmap;

    private BitmapEx(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A copy of source's pixels; null when source is null or recycled. */
    public static BitmapEx createBitmap(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        return copy == null ? null : new BitmapEx(copy);
    }

    public static BitmapEx createBitmap(int width, int height, Config config) {
        return new BitmapEx(Bitmap.createBitmap(width, height, config.config));
    }

    /** The pixels, for drawing through android.graphics. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }

    public void recycle() {
        bitmap.recycle();
    }
}
