package com.evsalor.reliant.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchJPEGStreamParam (the vendor SDK and its native libraries are not
 * served): the members the app calls, a MJPG live stream format.
 */
public class ICatchJPEGStreamParam extends ICatchStreamParam {
    public ICatchJPEGStreamParam(int width, int height, int frameRate) {
        this(width, height, frameRate, 0);
    }

    public ICatchJPEGStreamParam(int width, int height, int frameRate, int bitrate) {
        super("MJPG", width, height, frameRate, bitrate);
    }
}
