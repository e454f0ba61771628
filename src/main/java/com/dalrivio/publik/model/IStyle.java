package com.dalrivio.publik.model;

/**
 * One entry of a style list (the matting backgrounds): a built-in entry shows its drawable
 * (resId), a downloaded one its icon; localPath is empty until its file is downloaded.
 */
public class IStyle {
    private int resId;
    private String name;
    private String icon;
    private String url;
    private String localPath;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
