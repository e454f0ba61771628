package com.dalrivio.publik.model;

/**
 * The cover chosen for a video: the picture file made for it and the file it was taken from.
 */
public class VideoCoverInfo {

    private String coverPath;
    private String sourcePath;

    /**
     * The cover picture's file (null until one is made or imported).
     */
    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * How long (s) the cover shows at the start of the video: 0.3 s, as the captions laid over it.
     */
    public float getDuration() {
        return 0.3f;
    }
}
