package com.pelvovik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A brush of the handwriting animations: its id, icon and package to download, and where the
 * downloaded package is.
 */
public class AnimPaint {
    private final String id;
    private final String icon;
    private final String url;
    private String localPath;

    public AnimPaint(String id, String icon, String url) {
        this.id = id;
        this.icon = icon;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** The package is on the device. */
    public boolean isDownload() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }
}
