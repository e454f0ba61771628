package com.alvaza.recorder.api;

import java.nio.ByteBuffer;

/**
 * Hands out the recorder's raw frames. flag() bit 1 asks for native handles (the long overloads)
 * instead of buffers.
 */
public interface IRecorderEncodeDataCallBack {

    int flag();

    void onGetVideoEncodeData(long handle, int width, int height, int stride, int size, long timestampUs);

    void onGetVideoEncodeData(ByteBuffer data, int width, int height, int stride, int size, long timestampUs);

    void onGetAudioEncodeData(long handle, int size, int sampleRate, int channels, long timestampUs);

    void onGetAudioEncodeData(ByteBuffer data, int size, int sampleRate, int channels, long timestampUs);
}
