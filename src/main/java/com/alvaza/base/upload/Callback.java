package com.alvaza.base.upload;

/**
 * Progress values passed by UploadTask run from 0 to 1.
 */
public interface Callback {
    /**
     * 接口的进度回调
     *
     * @param progress 当前进度
     */
    void onProgress(float progress);
}
