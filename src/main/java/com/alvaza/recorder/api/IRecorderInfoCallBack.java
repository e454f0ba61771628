package com.alvaza.recorder.api;

/** Information events of the recorder (what, extra, data). */
public interface IRecorderInfoCallBack {

    void onInfo(int what, int extra, Object data);
}
