/*
 * Immutable ms range whose bounds travel through a Parcel as two ints, begin first.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/** A time range in ms (begin..end) of a caption's frame animation (intro, loop, outro). */
public class TimeArray implements Parcelable {
    private final int begin;
    private final int end;

    public TimeArray(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    /**
     * begin 200, end 1000 gives 800; the constructor does not order the bounds, so a reversed pair
     * yields a negative duration.
     */
    public int getDuration() {
        return end - begin;
    }

    /**
     * Must read begin before end to match writeToParcel; swapping them would reverse every range
     * passed across.
     */
    protected TimeArray(Parcel in) {
        begin = in.readInt();
        end = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(begin);
        dest.writeInt(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeArray> CREATOR = new Creator<TimeArray>() {
        @Override
        public TimeArray createFromParcel(Parcel in) {
            return new TimeArray(in);
        }

        @Override
        public TimeArray[] newArray(int size) {
            return new TimeArray[size];
        }
    };
}
