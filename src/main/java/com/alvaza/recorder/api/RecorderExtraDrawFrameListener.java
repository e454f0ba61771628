package com.alvaza.recorder.api;

import com.alvaza.listener.ExtraDrawFrameListener;

/** A camera draw listener that is also told when each frame begins and ends, and when drawing stops. */
public abstract class RecorderExtraDrawFrameListener implements ExtraDrawFrameListener {

    public void onDrawFrameBegin() {
    }

    public void onDrawFrameEnd() {
    }

    public void onDestroyed() {
    }
}
