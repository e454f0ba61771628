package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg: the progress of a running command (percent, and the media time reached).
 */
public class RxFFmpegProgress {
    public final int progress;
    public final long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
