/*
 * Carries a title, a version number and an enabled flag through an Android Parcel. writeToParcel
 * and the Parcel constructor must keep the same order, string then int then byte, or the fields
 * are read into the wrong places.
 */
package com.dalrivio.publik.fragment.subtitle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisteredInfo implements Parcelable {
    public String title;
    public int version;
    public boolean enabled;


    public RegisteredInfo(String title, int version, boolean enabled) {
        this.title = title;
        this.version = version;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.version);
        // The flag travels as a byte, 1 or 0; on reading, any non-zero byte means true.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    public RegisteredInfo(Parcel in) {
        this.title = in.readString();
        this.version = in.readInt();
        this.enabled = in.readByte() != 0;
    }

    /**
     * Android requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<RegisteredInfo> CREATOR = new Creator<RegisteredInfo>() {
        @Override
        public RegisteredInfo createFromParcel(Parcel source) {
            return new RegisteredInfo(source);
        }

        @Override
        public RegisteredInfo[] newArray(int size) {
            return new RegisteredInfo[size];
        }
    };
}
