/*
 * Single callback through which an upload reports its progress value.
 */
package com.altavan.thirdplatform.listener;

/**
 * 上传监听
 */
public interface UploadTaskListener {

    void onProgress(int progress);
}
