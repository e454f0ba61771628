package com.pelvovik.model;

/**
 * The tag of a transition on the timeline: where its resource came from (library ids, url and
 * local path), the kind of file it is (TransitionInfo.FILE_*) and the theme that added it.
 */
public class TransitionTagInfo {

    private String sortId;
    private String resourceId;
    private String path;
    private String url;
    private int type;
    private int themeId;

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * Added by a theme.
     */
    public boolean isTheme() {
        return themeId != 0;
    }
}
