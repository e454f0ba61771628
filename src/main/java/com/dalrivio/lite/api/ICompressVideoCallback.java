package com.dalrivio.lite.api;

/**
 * What SdkEntry.onCompressVideo reports of one compression, on the engine's export thread.
 */
public interface ICompressVideoCallback {

    void onCompressStart();

    /**
     * @param progress how far the export is
     * @param max      the value progress reaches at the end
     */
    void onProgress(int progress, int max);

    /**
     * @param videoPath the compressed video
     */
    void onCompressComplete(String videoPath);

    /**
     * @param msg the engine's error code as text
     */
    void onCompressError(String msg);
}
