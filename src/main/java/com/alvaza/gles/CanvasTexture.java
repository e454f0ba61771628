/*
 * Base for textures painted with a Canvas. Each onGetBitmap call creates a fresh ARGB_8888 bitmap
 * of the texture's size and lets the subclass draw into it. The bitmap is recycled when freed,
 * except from a finalizer.
 */
package com.alvaza.gles;

import android.graphics.Bitmap;
import android.graphics.Canvas;

abstract class CanvasTexture extends UploadedTexture {
    private final Bitmap.Config config;
    protected Canvas canvas;

    public CanvasTexture(int w, int h) {
        config = Bitmap.Config.ARGB_8888;
        setSize(w, h);
        setOpaque(false);
    }

    @Override
    public void onFreeBitmap(Bitmap bitmap) {

        // Recycling happens only outside the finalizer path.
        if (!inFinalizer()) {
            bitmap.recycle();
        }
    }

    @Override
    public Bitmap onGetBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, config);
        // Replaced on every call, so it always refers to the most recently created bitmap.
        canvas = new Canvas(bitmap);
        onDraw(canvas, bitmap);
        return bitmap;
    }

    public abstract void onDraw(Canvas canvas, Bitmap bitmap);

}
