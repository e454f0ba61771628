package com.altavan.supersteady.codec;

public class EncodeFormat {
    public String mime;
    public int width;
    public int height;
    public int bitrate;
    public int frameRate;
    public int iFrameInterval;
    public int colorFormat;
    /**
     * Defaults to streaming. VideoConverter sets it to false for file output.
     */
    public boolean streamingMode = true;
    /** Also encode an AAC track with the audio fields below; the converter copies the source audio instead. */
    public boolean enabled;
    public int audioChannelCount;
    public int audioSampleRate;
    public int audioBitrate;
}
