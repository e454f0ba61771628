package com.alvaza.recorder.api;

import com.alvaza.internal.view.GL2ViewBase;

/**
 * A recording fed by the caller instead of the camera: the frames of a view and the audio the
 * caller pushes.
 */
public interface IRecorderSourceCustom {

    boolean initialize(GL2ViewBase view, int width, int height);

    boolean videoEncodeAndTransmitBegin();

    boolean videoEncodeAndTransmitEnd();

    boolean audioEncodeAndTransmit(byte[] audio);

    boolean audioMixEncodeAndTransmit(int id, byte[] audio, float volume, int sampleRate, int channel);

    void recycle();
}
