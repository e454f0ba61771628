package com.pelvovik.model.equalizer;

import com.pelvovik.utils.PathUtils;

/**
 * One equalizer preset of the preset list: its archive (url), name and resource id. The entry
 * made with a name only is "customize", the user's own curve.
 */
public class EqualizerResponse {
    private final String url;
    private final String name;
    private final String resourceId;

    public EqualizerResponse(String name) {
        this(null, name, "0");
    }

    public EqualizerResponse(String url, String name, String resourceId) {
        this.url = url;
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getResourceId() {
        return resourceId;
    }

    public boolean isCustomize() {
        return url == null;
    }

    /**
     * The folder the archive is unzipped into; null for the customize entry.
     */
    public String getLocalPath() {
        return url == null ? null : PathUtils.getAssetPath(url);
    }

    public boolean isDownload() {
        return url == null || PathUtils.fileExists(getLocalPath());
    }
}
