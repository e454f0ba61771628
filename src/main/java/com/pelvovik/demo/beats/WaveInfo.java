package com.pelvovik.demo.beats;

/**
 * One point of a sound's waveform: the peaks of the left channel (drawn above the middle) and the
 * right channel (below), as fractions of the loudest peak once normalised.
 */
public class WaveInfo {
    private float top;
    private float bottom;

    public WaveInfo(float left, float right) {
        this.top = left;
        this.bottom = right;
    }

    /**
     * Scales the peaks by the loudest peak of the sound; 0 leaves them as they are.
     */
    public void normalize(float maxValue) {
        if (maxValue > 0) {
            top /= maxValue;
            bottom /= maxValue;
        }
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }
}
