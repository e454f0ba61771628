/*
 * Wraps one AudioConfiguration, filled with its defaults at construction, and exposes its channel
 * count, sample rate and bitrate through chainable setters and getters.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.AudioConfiguration;

/** Audio encoding settings of an export (channels, sample rate, bitrate); defaults: stereo, 44.1 kHz. */
public class AudioConfig {

    private final AudioConfiguration audioConfiguration;

    public AudioConfig() {
        audioConfiguration = new AudioConfiguration();
        audioConfiguration.setDefaultConfiguration();
    }

    /**
     * Sets all three values at once on the wrapped configuration; the sample rate is stored as its
     * input sample rate.
     */
    public AudioConfig setAudioEncodingParameters(int numChannels, int sampleRate, int bitrate) {
        audioConfiguration.setNumChannels(numChannels);
        audioConfiguration.setInSamplerate(sampleRate);
        audioConfiguration.setBitrate(bitrate);
        return this;
    }

    public int getAudioNumChannels() {
        return audioConfiguration.getNumChannels();
    }

    public int getAudioSampleRate() {
        return audioConfiguration.getInSamplerate();
    }

    public int getAudioBitrate() {
        return audioConfiguration.getBitrate();
    }

    /**
     * Returns the live object, so changes made through it show in the getters here.
     */
    public AudioConfiguration getAudioConfiguration() {
        return audioConfiguration;
    }

    @Override
    public String toString() {
        return "AudioConfig{" + audioConfiguration + "}";
    }
}
