package com.dalrivio.publik.utils;

/**
 * The sound settings of a short video that the export applies: the sound effect (an ordinal of
 * MusicFilterType) and the pitch of the custom effect.
 */
public interface IShortParamData {
    int getSoundEffectId();

    float getMusicPitch();
}
