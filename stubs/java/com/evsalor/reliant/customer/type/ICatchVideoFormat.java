package com.evsalor.reliant.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchVideoFormat (the vendor SDK and its native libraries are not
 * served): the members the app calls, the format of a video stream as the camera reports it.
 */
public class ICatchVideoFormat {
    private final String codec;
    private final int width;
    private final int height;
    private final int frameRate;
    private final int bitrate;
    private final int durationUs;

    public ICatchVideoFormat(String codec, int width, int height, int frameRate, int bitrate, int durationUs) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.durationUs = durationUs;
    }

    /** "codec,width,height,fps,bitrate,durationUs" as the camera sends it. */
    public static ICatchVideoFormat parse(String text) {
        String[] f = text.trim().split(",");
        return new ICatchVideoFormat(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                Integer.parseInt(f[4]), Integer.parseInt(f[5]));
    }

    public int getCodec() {
        return "MJPG".equals(codec) ? 64 : 41;
    }

    public String getMineType() {
        return "MJPG".equals(codec) ? "video/mjpeg" : "video/avc";
    }

    public int getVideoW() {
        return width;
    }

    public int getVideoH() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getDurationUs() {
        return durationUs;
    }

    public int getMaxInputSize() {
        return width * height;
    }

    public byte[] getCsd_0() {
        return new byte[0];
    }

    public int getCsd_0_size() {
        return 0;
    }

    public byte[] getCsd_1() {
        return new byte[0];
    }

    public int getCsd_1_size() {
        return 0;
    }
}
