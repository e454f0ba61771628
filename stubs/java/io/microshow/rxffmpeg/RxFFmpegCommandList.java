package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for RxFFmpeg (com.github.microshow:RxFFmpeg, not served): an ffmpeg command line built
 * argument by argument, starting with "ffmpeg".
 */
public class RxFFmpegCommandList {
    private final List<String> args = new ArrayList<>();

    public RxFFmpegCommandList() {
        args.add("ffmpeg");
    }

    public RxFFmpegCommandList append(String arg) {
        args.add(arg);
        return this;
    }

    public String[] build() {
        return args.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return String.join(" ", args);
    }
}
