/*
 * Bridges RxFFmpeg callbacks for one denoise run to a DenoiseListener. onStart and onProgress are
 * forwarded unchanged. onError deletes any partial output at outputPath and reports the message.
 * onFinish moves the output over sourceFile through RxVideoAudioDenoiser.replaceFile, then reports
 * resultPath on success or a fixed failure text if the swap fails. The listener may be null; the
 * file work still runs.
 */
package com.altavan.sportdv.utils;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;

class DenoiseSubscriber extends RxFFmpegSubscriber {
    public File sourceFile;
    public String resultPath;
    public String outputPath;
    public RxVideoAudioDenoiser.DenoiseListener listener;

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(String message) {
        File outputFile = new File(outputPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        if (null != listener) {
            listener.onFailure(message);
        }
    }

    @Override
    public void onFinish() {

        // On success the file at outputPath no longer exists under that name, because it has been
        // renamed to sourceFile's path.
        boolean replaced = RxVideoAudioDenoiser.replaceFile(sourceFile, new File(outputPath));
        if (replaced) {
            if (null != listener) {
                listener.onSuccess(resultPath);
            }
        } else {
            if (null != listener) {
                listener.onFailure("降噪成功，但因权限或占用无法覆盖原文件");
            }
        }
    }

    @Override
    public void onProgress(int progress, long progressTime) {

        if (null != listener) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onStart() {
        if (null != listener) {
            listener.onStart();
        }
    }
}
