/*
 * Subscriber that passes FFmpeg denoise events on to an optional listener. Start and progress go
 * straight through. Finish moves the temp output over the original file. Error removes the temp
 * file before reporting.
 */
package com.altavan.sportdv.utils;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;

class RxVideoAudioDenoiser$1 extends RxFFmpegSubscriber {
    /**
     * Null is allowed; every listener call below is guarded by a null check.
     */
    public RxVideoAudioDenoiser.DenoiseListener listener;
    public File originalFile;
    public String tempPath;
    public String outputPath;

    @Override
    public void onCancel() {
    }

    RxVideoAudioDenoiser$1() {
    }

    @Override
    public void onFinish() {
        // The outcome comes from replaceFile, so the listener hears failure if the swap fails even
        // though FFmpeg finished.
        boolean success = RxVideoAudioDenoiser.replaceFile(this.originalFile, new File(this.tempPath));

        if (success) {
            if (this.listener != null) {
                this.listener.onSuccess(this.outputPath);
            }
        } else {
            if (this.listener != null) {
                this.listener.onFailure("降噪成功，但因权限或占用无法覆盖原文件");
            }
        }
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        new StringBuilder().append("正在降噪中，当前进度: ").append(progress).append("%");
        if (this.listener != null) {
            this.listener.onProgress(progress);
        }
    }

    @Override
    public void onError(String message) {
        // A failed run may leave a partial temp file; deleting it leaves only the untouched
        // original.
        File tempFile = new File(this.tempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        new StringBuilder().append("RxFFmpeg 降噪失败: ").append(message);
        if (this.listener != null) {
            this.listener.onFailure(message);
        }
    }

    @Override
    public void onStart() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }
}
