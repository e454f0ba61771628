/*
 * Gathers a raw pixel buffer with its width, height, format code and timestamp, then wraps them as
 * an InferImage backed by ByteBufferImageProperties. Values pass through unchecked. Width, height
 * and timestamp default to 0, and the format defaults to IMAGE_FORMAT_UNKNOWN.
 */
package com.alvaza.infer.image;

import java.nio.ByteBuffer;

public final class ByteBufferImageBuilder {

    private ByteBuffer buffer;
    private int width;
    private int height;
    /**
     * Meant to hold one of InferImage's IMAGE_FORMAT_ codes, though setImageFormat accepts any
     * int.
     */
    @InferImage.ImageFormat
    private int imageFormat = InferImage.IMAGE_FORMAT_UNKNOWN;
    private long timestamp;

    private ByteBufferImageBuilder() {
    }

    public static ByteBufferImageBuilder create() {
        return new ByteBufferImageBuilder();
    }

    public InferImage build() {
        // The same buffer object goes into every InferImage built here, so each one shares the
        // caller's buffer rather than a copy.
        return new InferImage(new ByteBufferImageProperties(buffer, width, height, imageFormat, timestamp));
    }

    public ByteBufferImageBuilder setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
        return this;
    }

    public ByteBufferImageBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public ByteBufferImageBuilder setImageFormat(int imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }

    public ByteBufferImageBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ByteBufferImageBuilder setWidth(int width) {
        this.width = width;
        return this;
    }
}
