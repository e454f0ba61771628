package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Marks media that came from outside the album (a picture handed over with EXTRA_EXT_PIC_INFO);
 * it travels with the clip's VideoOb.
 */
public class ExtPicInfo implements Parcelable {

    public ExtPicInfo() {
    }

    protected ExtPicInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtPicInfo> CREATOR = new Creator<ExtPicInfo>() {
        @Override
        public ExtPicInfo createFromParcel(Parcel in) {
            return new ExtPicInfo(in);
        }

        @Override
        public ExtPicInfo[] newArray(int size) {
            return new ExtPicInfo[size];
        }
    };
}
