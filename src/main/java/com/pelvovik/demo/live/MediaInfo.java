package com.pelvovik.demo.live;

/**
 * A downloadable background clip of the matting library: its file and cover urls, the category it
 * was listed under and its id.
 */
public class MediaInfo {
    private final String file;
    private final String cover;
    private final String type;
    private final String id;

    public MediaInfo(String file, String cover, String type, String id) {
        this.file = file;
        this.cover = cover;
        this.type = type;
        this.id = id;
    }

    public String getFile() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
