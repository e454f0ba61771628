/*
 * Holds metadata for one video (path, duration, name, creation time, format, width, resolution and
 * codec) plus an enabled flag and a sort index. It can be passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, or every later field reads the wrong value. CREATOR is the factory Android uses to
 * rebuild instances and arrays from a Parcel.
 */
package com.sr.uisdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordVideoInfo implements Parcelable {

    public String path;
    public int duration;
    public String videoName;
    public long createTime;
    public String format;
    /**
     * Defaults to false and is included in the parcel.
     */
    public boolean enabled = false;
    public int width;
    public String resolution;
    public String codecName;

    /**
     * Not written to the parcel, so an instance rebuilt from a Parcel always has -1 here.
     */
    public int sortIndex = -1;

    public RecordVideoInfo() {
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getPath() {
        return path;
    }

    public String getCodecName() {
        return codecName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    @Override
    public String toString() {
        return "AudioInfo{" + "path='" + path + '\'' +
                ", duration=" + duration +
                ", name='" + videoName + '\'' +
                ", format=" + format +
                ", createTime=" + createTime +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeString(videoName);
        dest.writeLong(createTime);
        dest.writeString(format);
        dest.writeBoolean(enabled);
        dest.writeInt(width);
        // codecName is written before resolution; the reading constructor follows the same order.
        dest.writeString(codecName);
        dest.writeString(resolution);
    }

    /**
     * Android looks up this public static field by name to unmarshal the class.
     */
    public static final Creator<RecordVideoInfo> CREATOR = new Creator<RecordVideoInfo>() {

        @Override
        public RecordVideoInfo createFromParcel(Parcel source) {
            return new RecordVideoInfo(source);
        }

        @Override
        public RecordVideoInfo[] newArray(int size) {
            return new RecordVideoInfo[size];
        }
    };

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; sortIndex keeps its
     * initializer value of -1.
     */
    public RecordVideoInfo(Parcel parcel) {
        path = parcel.readString();
        duration = parcel.readInt();
        videoName = parcel.readString();
        createTime = parcel.readLong();
        format = parcel.readString();
        enabled = parcel.readBoolean();
        width = parcel.readInt();
        codecName = parcel.readString();
        resolution = parcel.readString();
    }
}
