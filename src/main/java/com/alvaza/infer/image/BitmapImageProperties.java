/*
 * Exposes an Android Bitmap to InferImage. Size and format come from the bitmap and the timestamp
 * from the stored value. getProperties hands back the common header bytes together with the bitmap
 * itself.
 */
package com.alvaza.infer.image;

import android.graphics.Bitmap;

class BitmapImageProperties extends ImageProperties {
    private final Bitmap bitmap;
    private final long timestamp;

    public BitmapImageProperties(Bitmap bitmap, long timestamp) {
        this.bitmap = bitmap;
        this.timestamp = timestamp;
    }

    @Override
    public void release() {
        // Called once InferImage's reference count reaches zero. The bitmap is recycled, so it
        // can't be drawn or read afterwards.
        this.bitmap.recycle();
    }

    @Override
    public int getImageFormat() {
        return mapConfig(this.bitmap.getConfig());
    }

    @Override
    public int getHeight() {
        return this.bitmap.getHeight();
    }

    @Override
    public Object[] getProperties() {
        return new Object[]{toParcelBytes(), this.bitmap};
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    /**
     * Only ALPHA_8 and ARGB_8888 have matching codes, and any other config, such as RGB_565,
     * reports IMAGE_FORMAT_UNKNOWN.
     */
    public static int mapConfig(Bitmap.Config config) {
        switch (config) {
            case ALPHA_8:
                return InferImage.IMAGE_FORMAT_ALPHA;
            case ARGB_8888:
                return InferImage.IMAGE_FORMAT_RGBA;
            default:
                return InferImage.IMAGE_FORMAT_UNKNOWN;
        }
    }

    @Override
    public int getStorageType() {
        return InferImage.STORAGE_TYPE_BITMAP;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }
}
