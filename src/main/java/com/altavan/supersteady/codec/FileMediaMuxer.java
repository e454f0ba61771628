package com.altavan.supersteady.codec;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the converted tracks into an MP4 file. The file starts once all expected tracks (video,
 * and audio when the source has it) have been added; start() before that returns false.
 */
public class FileMediaMuxer implements IMediaMuxer {
    private final MediaMuxer muxer;
    private final int trackCount;
    private int addedTracks;
    private boolean started;

    public FileMediaMuxer(String outputPath, int trackCount) throws IOException {
        this.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.trackCount = trackCount;
    }

    @Override
    public synchronized boolean isStarted() {
        return started;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public synchronized int addTrack(android.media.MediaFormat mediaFormat) {
        // The converter adds the source's audio format even when it has none: no track then.
        if (mediaFormat == null) {
            return -1;
        }
        addedTracks++;
        return muxer.addTrack(mediaFormat);
    }

    @Override
    public synchronized void writeSampleData(int trackIndex, ByteBuffer bufferIndex, MediaCodec.BufferInfo bufferInfo) {
        if (started) {
            muxer.writeSampleData(trackIndex, bufferIndex, bufferInfo);
        }
    }

    @Override
    public synchronized boolean start() {
        if (started) {
            return true;
        }
        if (addedTracks < trackCount) {
            return false;
        }
        muxer.start();
        started = true;
        notifyAll();
        return true;
    }

    @Override
    public synchronized void stop() {
        if (started) {
            muxer.stop();
            started = false;
        }
        muxer.release();
    }
}
