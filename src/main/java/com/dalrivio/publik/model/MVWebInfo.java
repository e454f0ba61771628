/*
 * Holds one MV theme's server fields (package url, cover, name and update time), set once in the
 * constructor and only read afterwards.
 */
package com.dalrivio.publik.model;

/**
 * An MV theme offered by the server.
 */
public class MVWebInfo {
    private final String url;
    private final String cover;
    private final String name;
    private final long updatetime;

    public MVWebInfo(String url, String cover, String name, long updatetime) {
        this.url = url;
        this.cover = cover;
        this.name = name;
        this.updatetime = updatetime;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public long getUpdatetime() {
        return updatetime;
    }
}
