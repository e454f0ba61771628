package com.alvaza.models;

/** Clip effects: NONE, the time effects (SLOW..REVERSE) and the animation effects (TREMBLE..SPOTLIGHT); the ranges are read by ordinal. */
public enum EffectType {
    NONE,
    SLOW,
    REPEAT,
    REVERSE,
    TREMBLE,
    AWAKENE,
    HEARTBEAT,
    SPOTLIGHT
}
