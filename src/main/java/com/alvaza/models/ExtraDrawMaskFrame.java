/*
 * Wraps one mask for ExtraDrawFrame drawing, holding either a direct ByteBuffer or a Bitmap with
 * its width, height and channel count. maskDataType tells readers which of the two to read.
 * recycle releases the held data, after which both getters return null.
 */
package com.alvaza.models;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 用于调用 {@link ExtraDrawFrame#drawFrameWithMask(ExtraDrawMaskFrame, ExtraDrawMaskFilterConfig)}
 * <p>先检查{@link #getMaskDataType()}, 若为{@link #MASK_DATA_TYPE_FLOAT_DIRECT_BUFFER}, 则通过{@link #getChannel()}判断通道数,
 * 通过{@link #getWidth()}和{@link #getHeight()}, 读取{@link #getBuffer()}数据
 */
public class ExtraDrawMaskFrame {
    /**
     * @see #getBuffer()
     * @see #getChannel()
     */
    public static final int MASK_DATA_TYPE_FLOAT_DIRECT_BUFFER = 0;
    /**
     * @see #getBitmap()
     */
    public static final int MASK_DATA_TYPE_BITMAP = 1;

    /**
     * Stays the float-buffer type unless the Bitmap constructor runs.
     */
    private int maskDataType = MASK_DATA_TYPE_FLOAT_DIRECT_BUFFER;
    private int width, height;
    private ByteBuffer buffer;
    private Bitmap bitmap;
    /**
     * 通道数量
     */
    private int channel;

    public ExtraDrawMaskFrame(ByteBuffer buffer, int width, int height) {
        // Only a direct buffer is kept; any other leaves buffer null while the type still reads as
        // float direct buffer.
        if (buffer.isDirect()) {
            this.buffer = buffer;
        }
        this.width = width;
        this.height = height;
        // Buffer masks are always treated as single-channel.
        this.channel = 1;
    }

    /**
     * Width, height, channel and type stay unchanged after recycling; clear only resets position
     * and limit, not the contents.
     */
    public void recycle() {
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
        if (null != buffer) {
            ((Buffer) buffer).clear();
            buffer = null;
        }
    }

    public ExtraDrawMaskFrame(Bitmap bitmap) {
        maskDataType = MASK_DATA_TYPE_BITMAP;
        this.bitmap = bitmap;
        this.buffer = null;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // Any config but ALPHA_8 counts as four channels, e.g. ARGB_8888 gives 4 and ALPHA_8 gives
        // 1.
        this.channel = bitmap.getConfig() != Bitmap.Config.ALPHA_8 ? 4 : 1;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getChannel() {
        return channel;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMaskDataType() {
        return maskDataType;
    }
}
