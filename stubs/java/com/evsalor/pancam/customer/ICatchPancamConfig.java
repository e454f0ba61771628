package com.evsalor.pancam.customer;

/**
 * Stand-in for the action-camera SDK's ICatchPancamConfig (the vendor SDK is not served): the player settings.
 */
public class ICatchPancamConfig {
    private static final ICatchPancamConfig INSTANCE = new ICatchPancamConfig();

    private int outputCodec;
    private int previewCache;

    public static ICatchPancamConfig getInstance() {
        return INSTANCE;
    }

    public void setOutputCodec(int codec, int profile) {
        outputCodec = codec;
    }

    public void setPreviewCacheParam(int cacheTime, int threshold) {
        previewCache = cacheTime;
    }
}
