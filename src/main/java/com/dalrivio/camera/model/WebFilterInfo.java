package com.dalrivio.camera.model;

/**
 * A lookup filter offered by the server; localPath is set once its file is downloaded.
 */
public class WebFilterInfo {
    private int id;
    private String url;
    private String cover;
    private String name;
    private String localPath;
    private long updatetime;
    private String sortId;
    private boolean firstInSort;

    public WebFilterInfo(String url, String cover, String name, String localPath, long updatetime) {
        this(0, url, cover, name, localPath, updatetime);
    }

    public WebFilterInfo(int id, String url, String cover, String name, String localPath, long updatetime) {
        this.id = id;
        this.url = url;
        this.cover = cover;
        this.name = name;
        this.localPath = localPath;
        this.updatetime = updatetime;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public boolean isFirstInSort() {
        return firstInSort;
    }

    public void setFirstInSort(boolean firstInSort) {
        this.firstInSort = firstInSort;
    }

    /**
     * Background colour of the item's title in the camera's filter list: the colour of its sort.
     */
    public int color;

    /**
     * A bundled cover (drawable resource) shown when the item has no cover url; 0 for none.
     */
    public int coverResId;

    public int getCoverResId() {
        return coverResId;
    }

    /** The filter list (category) the filter came from and its id in that list. */
    private String networkCategoryId;
    private String networkId;

    public void setNetworkId(String categoryId, String id) {
        this.networkCategoryId = categoryId;
        this.networkId = id;
    }

    /** The remote file, the same as the url. */
    public String getFile() {
        return url;
    }

    /**
     * Whether the downloaded copy is there: an "asset:/" path, a content URI or a plain file.
     */
    public boolean isExistFile(android.content.Context context) {
        return com.alvaza.base.lib.utils.FileUtils.isExist(context, localPath);
    }

    public String getNetworkCategoryId() {
        return networkCategoryId;
    }

    public String getNetworkId() {
        return networkId;
    }
}
