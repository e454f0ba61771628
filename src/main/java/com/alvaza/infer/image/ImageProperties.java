/*
 * Base for the per-storage image wrappers behind InferImage. Each subclass supplies size, format,
 * storage type, timestamp, a property array and a release step. toParcelBytes packs format,
 * storage type, width and height, in that order, into a byte array through ParcelEx, and the
 * finally block recycles the ParcelEx even if marshalling throws.
 */
package com.alvaza.infer.image;

import com.alvaza.infer.internal.base.ParcelEx;

abstract class ImageProperties {
    public ImageProperties() {
    }

    public abstract int getHeight();

    public abstract int getImageFormat();

    public abstract Object[] getProperties();

    public abstract int getStorageType();

    /**
     * Returns 0 unless overridden, and among these classes only the texture variant overrides it.
     */
    public int getTextureName() {
        return 0;
    }

    public abstract long getTimestamp();

    public abstract int getWidth();

    public abstract void release();

    public byte[] toParcelBytes() {
        ParcelEx data = ParcelEx.obtain();
        try {
            data.writeInt(getImageFormat());
            data.writeInt(getStorageType());
            data.writeInt(getWidth());
            data.writeInt(getHeight());
            return data.marshall();
        } finally {
            data.recycle();
        }
    }
}
