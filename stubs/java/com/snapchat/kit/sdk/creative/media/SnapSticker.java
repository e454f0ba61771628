package com.snapchat.kit.sdk.creative.media;

import java.io.File;

/** Stand-in for Snap Kit's sticker (not served): a file with its placement. */
public class SnapSticker {
    public final File file;
    public float width;
    public float height;
    public float posX;
    public float posY;
    public float rotation;

    SnapSticker(File file) {
        this.file = file;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setRotationDegreesClockwise(float rotation) {
        this.rotation = rotation;
    }
}
