/*
 * Plain stand-in for a piece of the camera recorder's native scene (the layers it composes each
 * preview frame from), which is not in the tree. Written from its callers: it keeps the state
 * they set; nothing is composed or drawn.
 */
package com.alvaza.recorder.modal;

import com.alvaza.models.MediaObject;

/**
 * The camera as a media source of its layer: the frame size and rotation it delivers.
 */
public class CameraMedia extends MediaObject {
    private final RecorderFrame.BeautyFrame layer;
    private int width;
    private int height;
    private int angle;

    public CameraMedia(RecorderFrame.BeautyFrame layer) {
        this.layer = layer;
    }

    public void setMediaParams(int width, int height, int angle) {
        this.width = width;
        this.height = height;
        this.angle = angle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getAngle() {
        return angle;
    }

    public RecorderFrame.BeautyFrame getLayer() {
        return layer;
    }

    public void reset() {
        width = 0;
        height = 0;
        angle = 0;
    }
}
