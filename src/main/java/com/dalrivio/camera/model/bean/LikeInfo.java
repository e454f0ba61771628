/*
 * Plain holder for a liked item's cover, url, name, update time and an integer type, filled by the
 * constructor and read through getters or directly through the public fields.
 */
package com.dalrivio.camera.model.bean;

public class LikeInfo {
    public String cover;
    public String url;
    public String name;
    public String updateTime;
    /**
     * Set from the constructor's type argument and returned by getType().
     */
    public int _type;

    public LikeInfo(String cover, String url, String name, String updateTime, int type) {
        this.cover = cover;
        this.url = url;
        this.name = name;
        this.updateTime = updateTime;
        _type = type;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return _type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "LikeInfo{" +
                "cover='" + cover + '\'' +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", _type=" + _type +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
