/*
 * Mutable holder for a music filter's type, name, gain and reverb settings. setReverbParams stores
 * the two option arrays and the index and weight arrays by reference, without copying, and leaves
 * gain, type and name unchanged. reset restores mix 0.5 and gain 0 and sets everything else to
 * null.
 */
package com.alvaza.models.internal;

import com.alvaza.models.MusicFilterType;

public class MusicFilterParams {
    /**
     * These defaults are repeated in reset, so change both together.
     */
    private float mix = 0.5f;
    private float gain = 0.0f;
    private MusicFilterType.MusicReverbOption[] primaryOptions;
    private MusicFilterType.MusicReverbOption[] secondaryOptions;
    private MusicFilterType filterType;
    private String name = null;
    private int[] indices;
    private float[] weights;

    /**
     * Replaces any earlier reverb arrays wholesale; passing null clears them.
     */
    public void setReverbParams(float mix, MusicFilterType.MusicReverbOption[] primaryOptions
            , MusicFilterType.MusicReverbOption[] secondaryOptions, int[] indices, float[] weights
    ) {
        this.mix = mix;
        this.primaryOptions = primaryOptions;
        this.secondaryOptions = secondaryOptions;
        this.indices = indices;
        this.weights = weights;
    }

    public float getMix() {
        return mix;
    }

    public MusicFilterType.MusicReverbOption[] getPrimaryOptions() {
        return primaryOptions;
    }

    public String getName() {
        return name;
    }

    public float[] getWeights() {
        return weights;
    }

    public MusicFilterType getFilterType() {
        return filterType;
    }

    public MusicFilterType.MusicReverbOption[] getSecondaryOptions() {
        return secondaryOptions;
    }

    public int[] getIndices() {
        return indices;
    }

    public void reset() {
        primaryOptions = null;
        secondaryOptions = null;
        filterType = null;
        mix = 0.5f;
        gain = 0.0f;
        name = null;
        indices = null;
        weights = null;
    }

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
    }

    public float getGain() {
        return gain;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }


    public void setName(String name) {
        this.name = name;
    }
}
