package com.alvaza.models.customfilter;

/** A registered special effect. */
public interface IEffect {

    int getId();

    int getColor();

    /** Default duration in seconds. */
    float getDuration();
}
