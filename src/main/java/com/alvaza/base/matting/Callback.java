package com.alvaza.base.matting;

/**
 * What a MattingTask reports, on the main thread.
 */
public interface Callback {
    void onFailed(String errorMsg);

    /** 0..1 over upload, cloud work and download. */
    void onProgress(float progress);

    /** The matted video, written to the path given to execute. */
    void result(String result);
}
