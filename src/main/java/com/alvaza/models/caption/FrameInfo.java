/*
 * Plain parcelable pair of a start time and an image path, with public fields any caller can
 * change.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/** One frame of an animated caption background: the image shown from time (ms) on. */
public class FrameInfo implements Parcelable {
    public int time;
    public String path;

    /**
     * Leaves time at 0 and path null, for the fields to be filled in directly.
     */
    public FrameInfo() {
    }

    public FrameInfo(int time, String path) {
        this.time = time;
        this.path = path;
    }

    /**
     * Reads time then path, the same order writeToParcel writes them; writeString accepts a null
     * path.
     */
    protected FrameInfo(Parcel in) {
        time = in.readInt();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrameInfo> CREATOR = new Creator<FrameInfo>() {
        @Override
        public FrameInfo createFromParcel(Parcel in) {
            return new FrameInfo(in);
        }

        @Override
        public FrameInfo[] newArray(int size) {
            return new FrameInfo[size];
        }
    };
}
