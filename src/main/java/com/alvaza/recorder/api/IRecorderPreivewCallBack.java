package com.alvaza.recorder.api;

/** Each preview frame as RGBA bytes of width x height (null, 0, 0 when none could be read). */
public interface IRecorderPreivewCallBack {

    void onPreviewFrame(byte[] data, int width, int height);
}
