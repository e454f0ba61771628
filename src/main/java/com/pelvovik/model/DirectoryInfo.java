package com.pelvovik.model;

import com.alvaza.base.gallery.IImage;

/**
 * One album (bucket) of the media picker: its bucket id ("0" for all media), name, item count
 * (as text) and the image shown as its cover.
 */
public class DirectoryInfo {
    private final String id;
    private final String name;
    private final String size;
    private final IImage image;

    public DirectoryInfo(String id, String name, String size, IImage image) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public IImage getImage() {
        return image;
    }
}
