package com.pelvovik.model;

/**
 * A picked sound: its file and name, the part of it used (start and end) and its whole duration,
 * in milliseconds.
 */
public class AudioMusicInfo {
    private final String path;
    private final String name;
    private final int start;
    private final int end;
    private final int duration;

    public AudioMusicInfo(String path, String name, int start, int end, int duration) {
        this.path = path;
        this.name = name;
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getDuration() {
        return duration;
    }
}
