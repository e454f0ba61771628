/*
 * Holds audio encoder settings in a fixed six-slot int array, so the whole set can be passed or
 * serialized as raw numbers. The slots are: 0 sample rate, 1 profile, 2 output sample rate, 3
 * channels, 4 bitrate and 5 bits per sample.
 */
package recorder.request;

import java.io.Serializable;
import java.util.Locale;

public class AudioParams implements Serializable {
    public final int[] values = new int[6];

    public int getBitsPerSample() {
        return values[5];
    }


    public void setBitsPerSample(int bitsPerSample) {
        values[5] = bitsPerSample;
    }


    public int getBitrate() {
        return values[4];
    }


    public void setBitrate(int bitrate) {
        // Bitrate never goes below 8192. Setting 4000 stores 8192.
        values[4] = Math.max(8192, bitrate);
    }

    public void setProfile(int profile) {
        values[1] = profile;
    }


    /**
     * Only sample rate, channels, bits per sample and bitrate are compared. Profile and output
     * sample rate are ignored.
     */
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof AudioParams) {
            AudioParams p = (AudioParams) obj;
            if (getSampleRate() == p.getSampleRate()
                    && getSampleRate() == p.getSampleRate()
                    && getSampleRate() == p.getSampleRate()
                    && getChannels() == p.getChannels()
                    && getBitsPerSample() == p.getBitsPerSample()
                    && getBitrate() == p.getBitrate())
                equal = true;

        }
        return equal;
    }


    public int[] getValues() {
        // Returns the live array, so writes through it change this object.
        return values;
    }

    public int getSampleRate() {
        return values[0];
    }


    public void setSampleRate(int sampleRate) {
        values[0] = sampleRate;
    }


    public int getChannels() {
        return values[3];
    }


    public void setChannels(int channels) {
        values[3] = channels;
    }


    public int getOutputSampleRate() {
        return values[2];
    }


    public void setOutputSampleRate(int outputSampleRate) {
        values[2] = outputSampleRate;
    }


    public void applyDefaults() {
        setSampleRate(44100);
        setProfile(1);
        setOutputSampleRate(44100);
        setChannels(2);
        // 64*1024 = 65536, which is above the 8192 floor and is stored unchanged.
        setBitrate(64 * 1024);
        setBitsPerSample(16);
    }


    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "bitrate:%d,sample rate:%d,channels:%d", getBitrate(), getSampleRate(), getChannels());
    }

    public AudioParams() {

    }

    public AudioParams(int[] params) {
        this();
        // Copies params.length entries. Fewer than six leaves the rest zero, and more than six
        // throws ArrayIndexOutOfBoundsException.
        System.arraycopy(params, 0, values, 0, params.length);

    }
}
