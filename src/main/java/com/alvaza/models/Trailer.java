package com.alvaza.models;

/** An ending clip (a picture) appended after the video: shown for trailerDuration seconds, faded in over fadeDuration. */
public class Trailer {
    private final String path;
    private final float trailerDuration;
    private final float fadeDuration;

    public Trailer(String path, float trailerDuration, float fadeDuration) {
        this.path = path;
        this.trailerDuration = trailerDuration;
        this.fadeDuration = fadeDuration;
    }

    public String getPath() {
        return path;
    }

    public float getTrailerDuration() {
        return trailerDuration;
    }

    public float getFadeDuration() {
        return fadeDuration;
    }
}
