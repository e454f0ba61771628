/*
 * Mutable holder of one music filter's settings: a filter type, two reverb option arrays, a mix
 * ratio, a level, a name, and index and gain arrays. setReverb replaces the reverb-related values
 * together, and reset restores every field to its initial value.
 */
package com.alvaza.models.internal;

import com.alvaza.models.MusicFilterType;
import com.alvaza.models.MusicFilterType.MusicReverbOption;

public class MusicFilterConfig {

    private MusicFilterType filterType;
    private MusicReverbOption[] primaryReverbOptions;
    private MusicReverbOption[] secondaryReverbOptions;
    private float mixRatio = 0.5f;
    private float level = 0.0f;
    private String name = null;
    private int[] indices;
    private float[] gains;

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    /**
     * Stores the caller's arrays by reference rather than copying them, so later changes to those
     * arrays show through the getters, which return the same arrays.
     */
    public void setReverb(float mixRatio, MusicReverbOption[] inputPrimaryReverbOptions,
                          MusicReverbOption[] inputSecondaryReverbOptions, int[] confIndices, float[] confGains) {
        this.mixRatio = mixRatio;
        this.primaryReverbOptions = inputPrimaryReverbOptions;
        this.secondaryReverbOptions = inputSecondaryReverbOptions;
        this.indices = confIndices;
        this.gains = confGains;
    }

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getMixRatio() {
        return mixRatio;
    }

    public MusicReverbOption[] getPrimaryReverbOptions() {
        return primaryReverbOptions;
    }

    public String getName() {
        return name;
    }

    public float[] getGains() {
        return gains;
    }

    public MusicFilterType getFilterType() {
        return filterType;
    }

    public MusicReverbOption[] getSecondaryReverbOptions() {
        return secondaryReverbOptions;
    }

    public int[] getIndices() {
        return indices;
    }

    /**
     * Matches the field initializers: mix ratio 0.5, level 0 and every other field null.
     */
    public void reset() {
        primaryReverbOptions = null;
        secondaryReverbOptions = null;
        filterType = null;
        mixRatio = 0.5f;
        level = 0.0f;
        name = null;
        indices = null;
        gains = null;
    }
}
