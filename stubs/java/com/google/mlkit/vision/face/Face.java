package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * Stand-in (ML Kit face): the box of one detected face, in the image's pixels.
 */
public class Face {
    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
