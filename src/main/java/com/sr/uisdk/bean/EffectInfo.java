/*
 * Pairs a display name with a MusicFilterType value; both fields are public and also exposed
 * through getters.
 */
package com.sr.uisdk.bean;

import com.welnelin.api.MusicFilterType;

/**
 * <p>Description: (音效信息类)</p>
 */

public class EffectInfo {
    public String name;

    public MusicFilterType filterType;

    public EffectInfo(String name, MusicFilterType filterType) {
        this.name = name;
        this.filterType = filterType;
    }

    public MusicFilterType getFilterType() {
        return filterType;
    }

    public String getName() {
        return name;
    }
}
