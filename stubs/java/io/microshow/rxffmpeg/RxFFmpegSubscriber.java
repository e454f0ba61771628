package io.microshow.rxffmpeg;

import io.reactivex.subscribers.ResourceSubscriber;

/**
 * Stand-in for RxFFmpeg's subscriber: progress for each step, then onFinish, or onError with the
 * message. onCancel is there for a command the caller stops.
 */
public abstract class RxFFmpegSubscriber extends ResourceSubscriber<RxFFmpegProgress> {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onError(Throwable t) {
        onError(t.getMessage());
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
