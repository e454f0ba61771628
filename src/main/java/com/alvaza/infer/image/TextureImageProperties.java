/*
 * Describes a GPU texture with fixed integer values. Unlike the other variants, it puts everything
 * into one byte array instead of passing a backing object. getProperties writes the same four
 * header ints as toParcelBytes (format, storage type, width, height), then appends the texture
 * name and target.
 */
package com.alvaza.infer.image;

import com.alvaza.infer.internal.base.ParcelEx;

class TextureImageProperties extends ImageProperties {

    private final int imageFormat;
    private final int height;
    private final int textureName;
    private final int textureTarget;
    private final long timestamp;
    private final int width;

    public TextureImageProperties(int textureName, int textureTarget, int imageFormat, int width, int height, long timestamp) {
        this.textureName = textureName;
        this.textureTarget = textureTarget;
        this.imageFormat = imageFormat;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }

    @Override
    public Object[] getProperties() {
        // Built by hand instead of calling toParcelBytes, so the two texture ints follow the
        // header in the same ParcelEx. The finally block recycles the ParcelEx even if marshalling
        // throws.
        ParcelEx data = ParcelEx.obtain();
        try {
            data.writeInt(getImageFormat());
            data.writeInt(getStorageType());
            data.writeInt(getWidth());
            data.writeInt(getHeight());
            data.writeInt(this.textureName);
            data.writeInt(this.textureTarget);
            return new Object[]{data.marshall()};
        } finally {
            data.recycle();
        }
    }

    /**
     * Frees nothing, so closing the InferImage leaves the texture in place.
     */
    @Override
    public void release() {
    }

    @Override
    public int getImageFormat() {
        return imageFormat;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getStorageType() {
        return InferImage.STORAGE_TYPE_GPU_TEXTURE;
    }

    /**
     * Overrides the base default of 0, so InferImage.getTextureName returns the stored texture
     * name.
     */
    @Override
    public int getTextureName() {
        return this.textureName;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }


    @Override
    public int getWidth() {
        return width;
    }
}
