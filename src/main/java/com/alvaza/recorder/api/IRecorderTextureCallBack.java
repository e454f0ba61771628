package com.alvaza.recorder.api;

/**
 * Draws on the camera texture before it is shown and encoded. Returns the texture to use instead
 * (a positive id), or 0 / the given texture to keep it.
 */
public interface IRecorderTextureCallBack {

    int onDrawFrame(int texture, float[] transformMatrix, int flags);
}
