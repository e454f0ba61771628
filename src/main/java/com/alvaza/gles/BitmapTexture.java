/*
 * Wraps a caller-supplied Bitmap as an uploaded texture, returning the same bitmap on every
 * request. Because onFreeBitmap does nothing, the bitmap is never recycled here and stays owned by
 * the caller.
 */
package com.alvaza.gles;

import android.graphics.Bitmap;

/**
 * A texture is a OpenGL ES texture backed by a Bitmap.
 */
public class BitmapTexture extends UploadedTexture {

    protected Bitmap bitmap;

    public BitmapTexture(Bitmap bitmap) {
        this(bitmap, false);
    }

    public BitmapTexture(Bitmap bitmap, boolean hasBorder) {
        super(hasBorder);
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap onGetBitmap() {
        return bitmap;
    }

    /**
     * Intentionally empty: the bitmap belongs to the caller, so it is not recycled.
     */
    @Override
    public void onFreeBitmap(Bitmap bitmap) {

    }

    /**
     * 图片的上下(Y)是否需要翻转
     */
    public BitmapTexture setFlipperVertically(boolean value) {
        this.mFlipVertically = value;
        return this;
    }

    public Bitmap getBitmap() {
        return  bitmap;
    }
}
