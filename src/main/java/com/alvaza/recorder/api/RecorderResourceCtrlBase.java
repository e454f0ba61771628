package com.alvaza.recorder.api;

/** Control of an item placed on the camera preview: shown or hidden. */
public interface RecorderResourceCtrlBase {

    boolean isVisibility();

    void setVisibility(boolean visible);
}
