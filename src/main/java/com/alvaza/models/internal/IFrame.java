/*
 * Holds one entry of a frame sequence, a start time in milliseconds and an image path, as
 * immutable values that can travel in an Android Parcel. The Parcel constructor reads the int time
 * and then the string path, the order writeToParcel writes them. Changing one order without the
 * other would mix up the fields.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** An image shown from atTime (ms) on in a frame sequence. */
public class IFrame implements Parcelable {
    private final int atTime;
    private final String path;

    public IFrame(int atTime, String path) {
        this.atTime = atTime;
        this.path = path;
    }

    public int getAtTime() {
        return atTime;
    }

    public String getPath() {
        return path;
    }

    protected IFrame(Parcel in) {
        atTime = in.readInt();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(atTime);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IFrame> CREATOR = new Creator<IFrame>() {
        @Override
        public IFrame createFromParcel(Parcel in) {
            return new IFrame(in);
        }

        @Override
        public IFrame[] newArray(int size) {
            return new IFrame[size];
        }
    };
}
