/*
 * Holds six audio settings (sample rate, channels, quality, mode, bitrate, bits per sample) as
 * slots of one int array. Each getter and setter reads or writes its fixed slot, and
 * getConfiguration returns the array itself, so changes made through it change this object.
 */
package com.welnelin.utils;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class AudioConfiguration implements Serializable {

    /**
     * Slot indexes 0 to 5, giving SIZE = 6.
     */
    private static final int IN_SAMPLERATE_POSITION = 0;
    private static final int NUM_CHANNELS_POSITION = IN_SAMPLERATE_POSITION + 1;
    private static final int QUALITY_POSITION = NUM_CHANNELS_POSITION + 1;
    private static final int MODE_POSITION = QUALITY_POSITION + 1;
    private static final int BITRATE_POSITION = MODE_POSITION + 1;
    private static final int BIT_PER_SAMPLE_POSITION =BITRATE_POSITION+1;
    private static final int SIZE = BIT_PER_SAMPLE_POSITION+1;

    /**
     * All slots are 0 until they are set.
     */
    private int[] configuration = new int[SIZE];

    public AudioConfiguration() {
    }

    /**
     * Only sample rate and channel count are compared, e.g. 44100 Hz stereo at two bitrates counts
     * as equal. The method overloads rather than overrides Object.equals, and a null argument
     * throws a NullPointerException.
     */
    public boolean equals(AudioConfiguration audioConfiguration){
        if(getInSamplerate()==audioConfiguration.getInSamplerate() && getNumChannels()==audioConfiguration.getNumChannels()){
            return true;
        }
        else
            return false;
    }

    public int getBitPerSample() {
        return configuration[BIT_PER_SAMPLE_POSITION];
    }

    public int getBitrate() {
        return configuration[BITRATE_POSITION];
    }

    public int[] getConfiguration() {
        return configuration;
    }

    public int getInSamplerate() {
        return configuration[IN_SAMPLERATE_POSITION];
    }

    public int getMode() {
        return configuration[MODE_POSITION];
    }

    public int getNumChannels() {
        return configuration[NUM_CHANNELS_POSITION];
    }

    public int getQuality() {
        return configuration[QUALITY_POSITION];
    }

    public void setBitPerSample(int bitPerSample) {
        this.configuration[BIT_PER_SAMPLE_POSITION] = bitPerSample;
    }

    public void setBitrate(int bitrate) {
        this.configuration[BITRATE_POSITION] = bitrate;
    }

    /**
     * Sets the bitrate to 16 * 1024 = 16384, along with 8000 Hz, 2 channels, 16 bits per sample,
     * quality 100 and mode 0.
     */
    public void setDefaultAACConfiguration() {
        setInSamplerate(8000);
        setBitrate(16*1024);
        setQuality(100);
        setNumChannels(2);
        setBitPerSample(16);
        setMode(0);
    }

    public void setInSamplerate(int inSamplerate) {
        this.configuration[IN_SAMPLERATE_POSITION] = inSamplerate;
    }

    public void setMode(int mode) {
        this.configuration[MODE_POSITION] = mode;
    }

    public void setNumChannels(int numChannels) {
        this.configuration[NUM_CHANNELS_POSITION] = numChannels;
    }

    public void setQuality(int quality) {
        this.configuration[QUALITY_POSITION] = quality;
    }

    @Override
    public String toString() {
        // Reports only the bitrate, sample rate and channel count.
        return String.format("bitrate:%d,sample rate:%d,channels:%d",getBitrate(),getInSamplerate(),getNumChannels());
    }
}
