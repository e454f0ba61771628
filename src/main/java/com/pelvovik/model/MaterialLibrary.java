package com.pelvovik.model;

/**
 * A clip of the material library: file, cover, title and duration in milliseconds. An entry
 * without a file is a heading of the list.
 */
public class MaterialLibrary {
    private final String url;
    private final String coverUrl;
    private final String title;
    private final int duration;

    public MaterialLibrary(String url, String coverUrl, String title, int duration) {
        this.url = url;
        this.coverUrl = coverUrl;
        this.title = title;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isTitle() {
        return url == null;
    }
}
