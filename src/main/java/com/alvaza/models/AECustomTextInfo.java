package com.alvaza.models;

/**
 * A text put into an AE template's replaceable text slot, and the time (seconds) it should
 * stay on screen until.
 */
public class AECustomTextInfo {
    private final String text;
    private final float endTime;

    public AECustomTextInfo(String text, float endTime) {
        this.text = text;
        this.endTime = endTime;
    }

    public String getText() {
        return text;
    }

    public float getEndTime() {
        return endTime;
    }
}
