package com.alvaza.recorder.api;

/** Recorder events plus the result of a screen shot (status, the saved bitmap's path or a message). */
public interface IRecorderCallBackShot extends IRecorderCallBack {

    void onScreenShot(int status, String bitmapPath);
}
