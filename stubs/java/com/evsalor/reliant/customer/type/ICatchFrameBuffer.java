package com.evsalor.reliant.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchFrameBuffer (the vendor SDK and its native libraries are not
 * served): the members the app calls, a buffer of bytes (a frame or a whole file) with its size and time.
 */
public class ICatchFrameBuffer {
    private byte[] buffer;
    private int frameSize;
    private double presentationTime;

    public ICatchFrameBuffer() {
        this(new byte[0]);
    }

    public ICatchFrameBuffer(int capacity) {
        this(new byte[capacity]);
        frameSize = 0;
    }

    public ICatchFrameBuffer(byte[] data) {
        buffer = data;
        frameSize = data.length;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
        this.frameSize = buffer.length;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public double getPresentationTime() {
        return presentationTime;
    }
}
