package com.alvaza.models;

/** Which part of a MediaObject changed, for a partial refresh of the player. */
public enum MediaRefreshType {
    FILTER,
    POSITION,
    TIMELINE
}
