/*
 * Exposes an android.media.Image to InferImage, reading size, timestamp and format from the Image
 * on each call rather than caching them. The format is translated from Android ImageFormat codes
 * to InferImage codes. Release closes the Image once the last InferImage holder closes.
 */
package com.alvaza.infer.image;

import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Build;

class MediaImageProperties extends ImageProperties {
    private final Image mediaImage;

    public MediaImageProperties(Image mediaImage) {
        this.mediaImage = mediaImage;
    }

    /**
     * Maps Image.getFormat() codes. FLEX_RGBA_8888 and FLEX_RGB_888 are recognized only on API 23
     * and later, YUV_420_888 and JPEG on any level, and anything else maps to unknown.
     */
    public static int mapImageFormat(int imageFormat) {
        // Below API 23 these two comparisons are skipped, so such codes fall through to the switch
        // and come out as unknown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (imageFormat == ImageFormat.FLEX_RGBA_8888) {
                return InferImage.IMAGE_FORMAT_RGBA;
            }
            if (imageFormat == ImageFormat.FLEX_RGB_888) {
                return InferImage.IMAGE_FORMAT_RGB;
            }
        }
        switch (imageFormat) {
            case ImageFormat.YUV_420_888:
                return InferImage.IMAGE_FORMAT_YUV_420_888;
            case ImageFormat.JPEG:
                return InferImage.IMAGE_FORMAT_JPEG;
            default:
                return InferImage.IMAGE_FORMAT_UNKNOWN;
        }
    }

    @Override
    public int getImageFormat() {
        // Recomputed on every call; for example, a YUV_420_888 camera frame yields
        // IMAGE_FORMAT_YUV_420_888 (7).
        return mapImageFormat(this.mediaImage.getFormat());
    }

    @Override
    public int getHeight() {
        return this.mediaImage.getHeight();
    }

    @Override
    public Object[] getProperties() {
        return new Object[]{toParcelBytes(), this.mediaImage};
    }

    @Override
    public int getWidth() {
        return this.mediaImage.getWidth();
    }

    @Override
    public int getStorageType() {
        return InferImage.STORAGE_TYPE_MEDIA_IMAGE;
    }

    @Override
    public long getTimestamp() {
        return this.mediaImage.getTimestamp();
    }

    @Override
    public void release() {
        // Closes the Image, which releases its buffers. The Image must not be read through this
        // object afterwards.
        this.mediaImage.close();
    }
}
