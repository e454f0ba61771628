package com.pelvovik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A sound of the cloud lists: id, name, file to download, duration in milliseconds, and where the
 * downloaded file is and whether it is there.
 */
public class WebMusicInfo {
    private long id;
    private String musicName;
    private String musicUrl;
    private int duration;
    private String localPath;
    private boolean exists;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Looks whether the downloaded file is there; {@link #isExists()} tells the answer.
     */
    public void checkExists() {
        exists = !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    public boolean isExists() {
        return exists;
    }
}
