package com.alvaza.recorder.api;

import android.graphics.SurfaceTexture;

/** Recorder events for an external source: the prepared event also hands over the surface to feed. */
public interface IRecorderExtSourceCallBack extends IRecorderCallBack {

    void onPrepared(int status, String msgJson, SurfaceTexture surfaceTexture);
}
