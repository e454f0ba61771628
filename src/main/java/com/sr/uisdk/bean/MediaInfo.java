/*
 * Holds a recorded video's duration and frame size in public fields; the getters return them
 * unchanged, and the constructor takes them in the order duration, width, height.
 */
package com.sr.uisdk.bean;

/**
 * Duration (ms) and frame size of a recorded video.
 */
public class MediaInfo {
    public int duration;
    public int width;
    public int height;

    public MediaInfo(int duration, int width, int height) {
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
