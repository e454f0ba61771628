package com.pelvovik.model.equalizer;

/**
 * One band of an equalizer: its frequency (Hz) and gain (dB).
 */
public class EqualizerItem {

    private final int frequency;
    private float gain;

    public EqualizerItem(int frequency, float gain) {
        this.frequency = frequency;
        this.gain = gain;
    }

    public int getFrequency() {
        return frequency;
    }

    public float getGain() {
        return gain;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }
}
