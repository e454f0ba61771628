package com.alvaza.models.internal;

/**
 * One asset of an AE template's config: its id, the file it points at and its size.
 */
public class AEDefaultMedia {
    private final String id;
    private final String path;
    private int width;
    private int height;

    public AEDefaultMedia(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
