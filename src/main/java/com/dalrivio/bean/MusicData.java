/*
 * Parcelable record for one music track: its Music object, display name, local file path, remote
 * address, cover, duration and a collected flag. It can be built from a local path, which creates
 * the Music at once, or from a URL and name, which derives a local copy path but leaves Music
 * null. It can also wrap an existing Music. getMusic builds the Music lazily once the local file
 * exists, and setLocalPath drops it so the next getMusic rebuilds it from the new path. Parcel
 * reads and writes must keep the same field order.
 */
package com.dalrivio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.helper.PathUtils;

import java.io.File;

/**
 * 音乐数据
 */
public class MusicData implements Parcelable {
    /**
     * Null after the URL constructor, and after setLocalPath, until getMusic creates it.
     */
    public Music music;//源音乐
    public String name;//音乐名称
    public String localPath;//本地路径
    public String urlPath;//音乐地址
    public String cover;//封面地址
    public long duration;//时长
    public boolean isCollected = false;//是否已收藏

    public MusicData(String localPath) {
        this.localPath = localPath;
        this.music = BaseVirtual.createMusic(localPath);
        // The name is the last path segment with its extension, e.g. "/music/a/song.mp3" gives
        // "song.mp3".
        this.name = new File(localPath).getName();
    }

    public MusicData(String urlAddress, String name) {
        this.urlPath = urlAddress;
        this.name = name;
        // The local path is computed from the URL; the file may not exist yet, so music is left
        // null for getMusic to fill in.
        localPath =  PathUtils.getMusicCopyPathByUrl(urlAddress);
    }

    public MusicData(Music music) {
        this.music = music;
        // name stays null with this constructor.
        localPath = music.getMusicPath();
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, or every later value
     * shifts.
     */
    public MusicData(Parcel in) {
        music = in.readParcelable(Music.class.getClassLoader());
        name = in.readString();
        localPath = in.readString();
        urlPath = in.readString();
        cover = in.readString();
        duration = in.readLong();
        // The flag was written as one byte, and any nonzero value reads back as true.
        isCollected = in.readByte() != 0;
    }

    public String getCover() {
        return cover;
    }

    public long getDuration() {
        return duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Music getMusic() {
        // Creates the Music only when the file at localPath exists; otherwise it keeps returning
        // null.
        if (music == null && isLocalFileExist()) {
            music = BaseVirtual.createMusic(localPath);
        }
        return music;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getName3() {
        return name;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public boolean isLocalFileExist() {
        return FileUtils.isExist(localPath);
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        // Clears the cached Music so getMusic rebuilds it from the new path instead of returning
        // one built from the old path.
        music = null;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "MusicData{" +
                "music=" + music +
                ", name='" + name + '\'' +
                ", localPath='" + localPath + '\'' +
                ", urlPath='" + urlPath + '\'' +
                ", cover='" + cover + '\'' +
                ", duration=" + duration +
                ", isCollected=" + isCollected +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicData> CREATOR = new Creator<MusicData>() {
        @Override
        public MusicData createFromParcel(Parcel in) {
            return new MusicData(in);
        }

        @Override
        public MusicData[] newArray(int size) {
            return new MusicData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract that MusicData(Parcel) reads back.
        dest.writeParcelable(music, flags);
        dest.writeString(name);
        dest.writeString(localPath);
        dest.writeString(urlPath);
        dest.writeString(cover);
        dest.writeLong(duration);
        // Boolean stored as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isCollected ? 1 : 0));
    }
}
