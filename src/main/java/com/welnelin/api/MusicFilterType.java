package com.welnelin.api;

/**
 * Sound filters of the capture engine. The native side takes the ordinal
 * (Recorder.setMusicFilterType), and parcels carry it as an int.
 */
public enum MusicFilterType {
    MUSIC_FILTER_NORMAL,
    MUSIC_FILTER_BOY,
    MUSIC_FILTER_GIRL,
    MUSIC_FILTER_MONSTER,
    MUSIC_FILTER_CARTOON,
    MUSIC_FILTER_REVERB,
    MUSIC_FILTER_ECHO,
    MUSIC_FILTER_ROOM,
    MUSIC_FILTER_DANCE,
    MUSIC_FILTER_KTV,
    MUSIC_FILTER_FACTORY,
    MUSIC_FILTER_ARENA;

    /** The filter with this ordinal; an ordinal outside the list gives the normal filter. */
    public static MusicFilterType valueOf(int ordinal) {
        MusicFilterType[] values = values();
        if (ordinal < 0 || ordinal >= values.length) {
            return MUSIC_FILTER_NORMAL;
        }
        return values[ordinal];
    }
}
