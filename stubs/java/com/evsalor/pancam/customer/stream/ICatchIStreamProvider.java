package com.evsalor.pancam.customer.stream;

import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

/**
 * Stand-in for the action-camera SDK's ICatchIStreamProvider (the vendor SDK and its decoder are not served): the frames of a
 * stream. The stand-in has the stream's format but no frames (video is a renderer): no frame is
 * ever got.
 */
public class ICatchIStreamProvider {
    private final ICatchVideoFormat videoFormat;

    public ICatchIStreamProvider(ICatchVideoFormat videoFormat) {
        this.videoFormat = videoFormat;
    }

    public ICatchVideoFormat getVideoFormat() {
        return videoFormat;
    }

    public boolean containsAudioStream() {
        return false;
    }

    public ICatchAudioFormat getAudioFormat() {
        return null;
    }

    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) {
        return false;
    }

    public boolean getNextAudioFrame(ICatchFrameBuffer buffer) {
        return false;
    }
}
