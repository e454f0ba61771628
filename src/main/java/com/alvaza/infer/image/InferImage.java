/*
 * Wraps one ImageProperties variant behind a common interface and reference-counts it. A new image
 * starts at count 1, acquire adds a holder and close drops one. When the count reaches zero, a
 * bitmap is recycled and a media image is closed, while the byte-buffer and texture variants free
 * nothing. Size, timestamp, texture name and the property array are read straight from the wrapped
 * properties.
 */
package com.alvaza.infer.image;

import java.io.Closeable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class InferImage implements Closeable {
    private final ImageProperties mImageProperties;
    /**
     * Changed only inside the synchronized acquire and close, so both are guarded by this object's
     * monitor.
     */
    private int referenceCount;

    public InferImage(ImageProperties imageProperties) {
        mImageProperties = imageProperties;
        referenceCount = 1;
    }

    public synchronized void acquire() {
        ++referenceCount;
    }

    @Override
    public synchronized void close() {
        --referenceCount;
        // Release runs when a close brings the count to exactly zero. For example, build (1),
        // acquire (2), close (1), close (0) releases, and a further close takes the count to -1
        // without releasing.
        if (referenceCount == 0 && mImageProperties != null)
            mImageProperties.release();
    }

    public int getHeight() {
        return mImageProperties.getHeight();
    }

    /**
     * For bitmap, buffer and media images, this is the header byte array followed by the backing
     * object; for textures, it is only the header bytes.
     */
    public Object[] getImageProperties() {
        return mImageProperties.getProperties();
    }

    public int getTextureName() {
        return mImageProperties.getTextureName();
    }

    public long getTimestamp() {
        return mImageProperties.getTimestamp();
    }

    public int getWidth() {
        return mImageProperties.getWidth();
    }

    /**
     * The definition of the image format enum.
     */
    public static final int IMAGE_FORMAT_UNKNOWN = 0;
    /**
     * These codes are what getImageFormat returns and what the header carries as its first int.
     */
    public static final int IMAGE_FORMAT_RGBA = 1;
    public static final int IMAGE_FORMAT_RGB = 2;
    public static final int IMAGE_FORMAT_NV12 = 3;
    public static final int IMAGE_FORMAT_NV21 = 4;
    public static final int IMAGE_FORMAT_YV12 = 5;
    public static final int IMAGE_FORMAT_YV21 = 6;
    public static final int IMAGE_FORMAT_YUV_420_888 = 7;
    public static final int IMAGE_FORMAT_ALPHA = 8;
    public static final int IMAGE_FORMAT_JPEG = 9;
    public static final int IMAGE_FORMAT_VEC32F1 = 10;
    public static final int IMAGE_FORMAT_VEC32F2 = 11;

    /**
     * The definition of the storageType enum.
     */
    static final int STORAGE_TYPE_BITMAP = 1;
    /**
     * These package-private codes are written as the second header int, and each properties class
     * returns one fixed code.
     */
    static final int STORAGE_TYPE_BYTEBUFFER = 2;
    static final int STORAGE_TYPE_GPU_TEXTURE = 0;
    static final int STORAGE_TYPE_MEDIA_IMAGE = 3;
    static final int STORAGE_TYPE_NA = -1;

    /**
     * Source-only marker on int fields that hold IMAGE_FORMAT_ codes; it is not kept in compiled
     * classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageFormat {
    }
}
