package com.dalrivio.camera.model;

/**
 * A step an AE template asks of the camera picture before it is used, e.g. "segment": cut the
 * person out of the background (portrait segmentation).
 */
public class PreProcessInfo {
    public static final String TYPE_SEGMENT = "segment";

    private final String type;

    public PreProcessInfo(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isSegment() {
        return TYPE_SEGMENT.equals(type);
    }
}
