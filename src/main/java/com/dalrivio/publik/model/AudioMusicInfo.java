/*
 * Describes a chosen music clip: its file path, display name, start and end points, and total
 * duration. It can be passed through a Parcel, and it compares equal on path, name, start and end.
 */
package com.dalrivio.publik.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AudioMusicInfo implements Parcelable {
    // 路径
    public String path;
    //音乐名字
    public String name;
    // 开始
    public int start;
    // 结束
    public int end;
    // 音乐时长
    public int duration;

    public AudioMusicInfo(String path, String name, int start, int end, int duration) {
        setPath(path);
        setName(name);
        setStart(start);
        setEnd(end);
        setDuration(duration);
    }

    /**
     * Private, so parcels reach it only through CREATOR. It reads the three ints in start, end,
     * duration order and then path and name, mirroring writeToParcel.
     */
    private AudioMusicInfo(Parcel parcel) {
        setStart(parcel.readInt());
        setEnd(parcel.readInt());
        setDuration(parcel.readInt());
        setPath(parcel.readString());
        setName(parcel.readString());
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getDuration() {
        return duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two null paths or names as equal. duration is not compared, so
        // two clips that differ only in duration count as the same.
        if (obj != null && obj instanceof AudioMusicInfo) {
            AudioMusicInfo info = (AudioMusicInfo) obj;
            if (TextUtils.equals(info.getPath(), this.path)
                    && info.getStart() == this.getStart()
                    && info.getEnd() == this.getEnd()
                    && TextUtils.equals(info.getName(), this.getName())
            ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares and leaves out duration, so equal
        // objects get equal hashes. Each null string adds 0, and 31 is the usual polynomial
        // multiplier.
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + start;
        result = 31 * result + end;
        return result;
    }

    @Override
    public String toString() {
        return "AudioMusicInfo{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", duration=" + duration +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ints before the strings. Changing this order requires the same change in the
     * private parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(start);
        parcel.writeInt(end);
        parcel.writeInt(duration);
        parcel.writeString(path);
        parcel.writeString(name);
    }

    public static final Creator<AudioMusicInfo> CREATOR = new Creator<AudioMusicInfo>() {
        @Override
        public AudioMusicInfo createFromParcel(Parcel parcel) {
            return new AudioMusicInfo(parcel);
        }

        @Override
        public AudioMusicInfo[] newArray(int size) {
            return new AudioMusicInfo[size];
        }
    };
}
