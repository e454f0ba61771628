package com.pelvovik.model;

/**
 * One frame of an animated sticker or bubble: when it starts (ms) and its image file.
 */
public class FrameInfo {

    public int time;
    public String pic;

    public FrameInfo() {
    }

    public FrameInfo(int time, String pic) {
        this.time = time;
        this.pic = pic;
    }
}
