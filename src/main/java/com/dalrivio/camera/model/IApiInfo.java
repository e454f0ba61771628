package com.dalrivio.camera.model;

import android.content.Context;

import com.alvaza.base.lib.utils.FileUtils;

/**
 * One downloadable material of a server list: its name, remote file, cover and update time, and
 * the local path once downloaded. setNetworkId records the list (category) it came from and its
 * id in that list.
 */
public class IApiInfo {
    private int id;
    private String name;
    private String file;
    private String cover;
    private long updatetime;
    private String localPath;
    private String networkCategoryId;
    private String networkId;

    public IApiInfo(String name, String file, String cover, long updatetime) {
        this.name = name;
        this.file = file;
        this.cover = cover;
        this.updatetime = updatetime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setNetworkId(String categoryId, String id) {
        this.networkCategoryId = categoryId;
        this.networkId = id;
    }

    public String getNetworkCategoryId() {
        return networkCategoryId;
    }

    public String getNetworkId() {
        return networkId;
    }

    /**
     * Whether the downloaded copy is there: an "asset:/" path, a content URI or a plain file.
     */
    public boolean isExistFile(Context context) {
        return FileUtils.isExist(context, localPath);
    }

    @Override
    public String toString() {
        return "IApiInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", file='" + file + '\'' +
                ", cover='" + cover + '\'' +
                ", updatetime=" + updatetime +
                ", localPath='" + localPath + '\'' +
                ", networkCategoryId='" + networkCategoryId + '\'' +
                ", networkId='" + networkId + '\'' +
                '}';
    }
}
