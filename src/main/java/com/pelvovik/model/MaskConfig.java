package com.pelvovik.model;

/**
 * A downloaded shape mask: the picture or video used as the mask, and whether it repeats over
 * the media.
 */
public class MaskConfig {
    private final String mediaPath;
    private final boolean repeat;

    public MaskConfig(String mediaPath, boolean repeat) {
        this.mediaPath = mediaPath;
        this.repeat = repeat;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public boolean isRepeat() {
        return repeat;
    }
}
