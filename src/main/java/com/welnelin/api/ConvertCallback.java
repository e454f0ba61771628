package com.welnelin.api;

/**
 * Progress and end of a MediaConvert export, on the main thread.
 */
public interface ConvertCallback {
    /** @return true to cancel the export */
    boolean onProgress(float progress);

    void onEnd(int result);
}
