package com.alvaza.models.customfilter;

/** A registered caption/media animation. */
public interface IAnimation {

    int getId();

    /** Applies to the whole screen rather than the item. */
    boolean isApplyScreen();

    /** Karaoke-style (word by word) animation. */
    boolean isKok();

    boolean isPaintMode();

    int getWritingMode();
}
