package com.pelvovik.asr;

/**
 * Progress (0 to 1) and result of mixing the music tracks into one audio file.
 */
public interface MusicMergeCallback {
    void onProgress(float progress);

    void onSuccess(String path);

    void onFailed(String message);
}
