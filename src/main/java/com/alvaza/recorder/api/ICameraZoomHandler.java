package com.alvaza.recorder.api;

import android.view.MotionEvent;

/** Pinch zoom of the camera preview: set up with the camera's maximum zoom, fed the preview's touches. */
public interface ICameraZoomHandler {

    void initializeZoom(float maxZoom);

    boolean onTouch(MotionEvent event);
}
