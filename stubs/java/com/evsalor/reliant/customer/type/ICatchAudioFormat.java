package com.evsalor.reliant.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchAudioFormat (the vendor SDK and its native libraries are not
 * served): the members the app calls, the format of an audio stream.
 */
public class ICatchAudioFormat {
    private final int frequency;
    private final int channels;
    private final int sampleBits;

    public ICatchAudioFormat(int frequency, int channels, int sampleBits) {
        this.frequency = frequency;
        this.channels = channels;
        this.sampleBits = sampleBits;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getNChannels() {
        return channels;
    }

    public int getSampleBits() {
        return sampleBits;
    }
}
