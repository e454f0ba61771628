package com.altavan.icatch;

/**
 * The camera's live stream as its descriptor names it: codec ("H264" or "MJPG"), size, bitrate
 * and frame rate.
 */
public class StreamInfo {
    public String codec;
    public int width;
    public int height;
    public int bitrate;
    public int frameRate;
}
