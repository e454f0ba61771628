package com.evsalor.reliant.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchH264StreamParam (the vendor SDK and its native libraries are not
 * served): the members the app calls, a H264 live stream format.
 */
public class ICatchH264StreamParam extends ICatchStreamParam {
    public ICatchH264StreamParam(int width, int height, int frameRate) {
        this(width, height, frameRate, 0);
    }

    public ICatchH264StreamParam(int width, int height, int frameRate, int bitrate) {
        super("H264", width, height, frameRate, bitrate);
    }
}
