package com.altavan.ijkplayer;

import com.altavan.ijkplayer.bean.VideoInfo;

import java.io.File;

/**
 * Stand-in for the FFmpeg bridge of the ijkplayer build (a native library that is not in the tree).
 * It decodes nothing: a camera's IDR frame gives no JPEG (an empty array), and a file's stream
 * information is the fixed VideoInfo of the bean beside it, for a file that exists.
 */
public final class IjkFFmpegInvoke {

    public static final IjkFFmpegInvoke INSTANCE = new IjkFFmpegInvoke();

    private IjkFFmpegInvoke() {
    }

    public static byte[] idrFrameToJpeg(byte[] idrFrame) {
        return new byte[0];
    }

    public VideoInfo getVideoInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new VideoInfo();
    }
}
