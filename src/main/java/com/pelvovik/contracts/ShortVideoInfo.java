package com.pelvovik.contracts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable holder for a short video's tags, video path, cover path, duration and title, sent
 * between activities by EditLiteContract. writeToParcel and the Parcel constructor must write and
 * read the fields in the same order: tags, videoPath, coverPath, duration and then title.
 */
public class ShortVideoInfo implements Parcelable {
    /**
     * Starts as an empty list so getTags never returns null for objects built with the main
     * constructor.
     */
    public ArrayList<String> tags = new ArrayList<>();
    public String videoPath;
    public String coverPath;
    public int duration = -1;
    public String title;

    /**
     * The second argument, audioTitle, is stored in coverPath.
     */
    public ShortVideoInfo(String videoPath, String audioTitle, int duration, String title) {
        this.videoPath = videoPath;
        this.coverPath = audioTitle;
        this.duration = duration;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the Parcel constructor to match would shift every
        // field read after the change.
        dest.writeStringList(this.tags);
        dest.writeString(this.videoPath);
        dest.writeString(this.coverPath);
        dest.writeInt(this.duration);
        dest.writeString(this.title);
    }

    public ShortVideoInfo(Parcel in) {
        // Replaces the default list with the list read from the parcel.
        this.tags = in.createStringArrayList();
        this.videoPath = in.readString();
        this.coverPath = in.readString();
        this.duration = in.readInt();
        this.title = in.readString();
    }

    public static final Creator<ShortVideoInfo> CREATOR = new Creator<ShortVideoInfo>() {
        @Override
        public ShortVideoInfo createFromParcel(Parcel source) {
            return new ShortVideoInfo(source);
        }

        @Override
        public ShortVideoInfo[] newArray(int size) {
            return new ShortVideoInfo[size];
        }
    };
}
