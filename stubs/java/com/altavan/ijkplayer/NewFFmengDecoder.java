package com.altavan.ijkplayer;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * Stand-in for the FFmpeg software decoder of the ijkplayer build (native, not in the tree). It
 * draws nothing onto the surface; it walks the video track of the source and gives each frame's
 * presentation time in turn, -999 after the last frame and -1 when the source has no video.
 */
public final class NewFFmengDecoder {
    private static final NewFFmengDecoder INSTANCE = new NewFFmengDecoder();
    private MediaExtractor extractor;

    private NewFFmengDecoder() {
    }

    public static NewFFmengDecoder getInstance() {
        return INSTANCE;
    }

    public synchronized void initDecoder(String source, Surface surface) {
        release();
        MediaExtractor newExtractor = new MediaExtractor();
        try {
            newExtractor.setDataSource(source);
            for (int i = 0; i < newExtractor.getTrackCount(); i++) {
                String mime = newExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    newExtractor.selectTrack(i);
                    extractor = newExtractor;
                    return;
                }
            }
        } catch (IOException ignored) {
        }
        newExtractor.release();
    }

    public synchronized long decodeNextFrame() {
        if (extractor == null) {
            return -1L;
        }
        long pts = extractor.getSampleTime();
        if (pts < 0) {
            return -999L;
        }
        extractor.advance();
        return pts;
    }

    public synchronized void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
