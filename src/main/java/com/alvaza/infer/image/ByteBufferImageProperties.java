/*
 * Exposes a caller-supplied ByteBuffer to InferImage along with the width, height, format and
 * timestamp given at build time, all fixed at construction. getProperties returns the common
 * header bytes followed by the buffer.
 */
package com.alvaza.infer.image;

import java.nio.ByteBuffer;

class ByteBufferImageProperties extends ImageProperties {
    private final ByteBuffer buffer;
    private final int height;
    private final int imageFormat;
    private final long timestamp;
    private final int width;

    public ByteBufferImageProperties(ByteBuffer buffer, int width, int height, int imageFormat, long timestamp) {
        this.buffer = buffer;
        this.imageFormat = imageFormat;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }

    @Override
    public Object[] getProperties() {
        return new Object[]{toParcelBytes(), this.buffer};
    }

    /**
     * Frees nothing, so the buffer is left as it was after the InferImage's last close.
     */
    @Override
    public void release() {
    }

    @Override
    public int getImageFormat() {
        return this.imageFormat;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    /**
     * toParcelBytes writes this code as the second header int.
     */
    @Override
    public int getStorageType() {
        return InferImage.STORAGE_TYPE_BYTEBUFFER;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int getWidth() {
        return this.width;
    }
}
