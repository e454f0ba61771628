package com.altavan.icatch;

/**
 * A camera's live stream as StreamInfoConvert reads it from its descriptor: codec name ("H264" or
 * "MJPG"), picture size, frame rate and bit rate.
 */
public class StreamInfo {
    public String codec;
    public int width;
    public int height;
    public int frameRate;
    public int bitrate;
}
