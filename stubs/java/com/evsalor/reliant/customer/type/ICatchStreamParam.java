package com.evsalor.reliant.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchStreamParam (the vendor SDK and its native libraries are not
 * served): the members the app calls, the format asked of a live stream.
 */
public class ICatchStreamParam {
    public final String codec;
    public final int width;
    public final int height;
    public final int frameRate;
    public final int bitrate;

    protected ICatchStreamParam(String codec, int width, int height, int frameRate, int bitrate) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }

    public String toQuery() {
        return "codec=" + codec + "&w=" + width + "&h=" + height + "&fps=" + frameRate + "&bitrate=" + bitrate;
    }
}
