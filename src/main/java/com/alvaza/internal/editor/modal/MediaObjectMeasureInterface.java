package com.alvaza.internal.editor.modal;

/** An object whose display aspect ratio the editor reads to pick the output aspect. */
public interface MediaObjectMeasureInterface {

    /** The ratio shown, given the output ratio to fall back on. */
    float getDisAspectRatio(float dstAspectRatio);
}
