package io.microshow.rxffmpeg;

import io.reactivex.Flowable;

/**
 * Stand-in for RxFFmpeg's runner (native ffmpeg, not in the tree). There is no ffmpeg here, so a
 * command fails at once with that message.
 */
public final class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.error(new UnsupportedOperationException("ffmpeg is not available: " + String.join(" ", command)));
    }
}
