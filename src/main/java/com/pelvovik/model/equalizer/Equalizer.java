package com.pelvovik.model.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The equalizer of a sound: ten bands (frequency in Hz, gain in dB) and the id of the preset it
 * came from ("0" when the user set the bands by hand, null when it is the flat default).
 */
public class Equalizer implements Parcelable {
    /** The band frequencies of the editor's equalizer. */
    public static final int[] FREQUENCIES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    private EqualizerItem[] mEq;
    private String mResourceId;
    private int mType;

    /**
     * A flat equalizer (gain 0 on each band) of the given kind; 1, the only kind the editor makes,
     * has the ten bands of FREQUENCIES.
     */
    public Equalizer(int type) {
        mType = type;
        mEq = new EqualizerItem[FREQUENCIES.length];
        for (int i = 0; i < FREQUENCIES.length; i++) {
            mEq[i] = new EqualizerItem(FREQUENCIES[i], 0);
        }
    }

    protected Equalizer(Parcel in) {
        mType = in.readInt();
        int[] samples = in.createIntArray();
        float[] gains = in.createFloatArray();
        mResourceId = in.readString();
        setMusicFilter(samples, gains);
    }

    public EqualizerItem[] getEq() {
        return mEq;
    }

    /**
     * Keeps copies of the bands; null entries are left out.
     */
    public void setEq(EqualizerItem[] items) {
        if (items == null) {
            return;
        }
        int n = 0;
        for (EqualizerItem item : items) {
            if (item != null) n++;
        }
        EqualizerItem[] eq = new EqualizerItem[n];
        int i = 0;
        for (EqualizerItem item : items) {
            if (item != null) {
                eq[i++] = new EqualizerItem(item.getFrequency(), item.getGain());
            }
        }
        mEq = eq;
    }

    /**
     * Takes the bands and the preset id of another equalizer.
     */
    public void setEqualizer(Equalizer equalizer) {
        if (equalizer != null) {
            setEq(equalizer.getEq());
            mResourceId = equalizer.mResourceId;
        }
    }

    /**
     * The bands from the frequencies and gains of the engine (same length, else nothing changes).
     */
    public void setMusicFilter(int[] samples, float[] gains) {
        if (samples == null || gains == null || samples.length != gains.length) {
            return;
        }
        EqualizerItem[] eq = new EqualizerItem[samples.length];
        for (int i = 0; i < samples.length; i++) {
            eq[i] = new EqualizerItem(samples[i], gains[i]);
        }
        mEq = eq;
    }

    public int[] getSampleEQ() {
        int[] samples = new int[mEq.length];
        for (int i = 0; i < mEq.length; i++) {
            samples[i] = mEq[i].getFrequency();
        }
        return samples;
    }

    public float[] getGainEQ() {
        float[] gains = new float[mEq.length];
        for (int i = 0; i < mEq.length; i++) {
            gains[i] = mEq[i].getGain();
        }
        return gains;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public Equalizer onCopy() {
        Equalizer equalizer = new Equalizer(mType);
        equalizer.setEqualizer(this);
        return equalizer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeIntArray(getSampleEQ());
        dest.writeFloatArray(getGainEQ());
        dest.writeString(mResourceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Equalizer> CREATOR = new Creator<Equalizer>() {
        @Override
        public Equalizer createFromParcel(Parcel in) {
            return new Equalizer(in);
        }

        @Override
        public Equalizer[] newArray(int size) {
            return new Equalizer[size];
        }
    };
}
