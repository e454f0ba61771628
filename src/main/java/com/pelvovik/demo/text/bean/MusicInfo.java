/*
 * Carries a music item, its display name and where it came from, and can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order: type as its enum ordinal, then music, then name.
 */
package com.pelvovik.demo.text.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music;

public class MusicInfo implements Parcelable {

    public final Music music;
    public final String name;
    public final MusicType type;

    public MusicInfo(Music mMusic, String mMusicName, MusicType aType) {
        this.music = mMusic;
        this.name = mMusicName;
        this.type = aType;
    }

    public Music getMusic() {
        return music;
    }

    public String getName() {
        return name;
    }

    public MusicType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MusicInfo{" +
                "mMusic=" + music +
                ", mMusicName='" + name + '\'' +
                ", mMusicType=" + type +
                '}';
    }

    public enum MusicType {
        DEFAULT, NETWORK, LOCAL, VIDEO
    }

    public MusicInfo(Parcel in) {
        // Reads the ordinal written by writeToParcel, so the enum order must be the same on both
        // sides; an out-of-range value throws ArrayIndexOutOfBoundsException.
        type = MusicType.values()[in.readInt()];
        music = in.readParcelable(Music.class.getClassLoader());
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeParcelable(music, flags);
        dest.writeString(name);
    }

    /**
     * Lets Parcel rebuild MusicInfo objects through the Parcel constructor, and make typed arrays
     * of them.
     */
    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
