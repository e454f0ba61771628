package com.dalrivio.camera.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server addresses of the camera's online materials, handed to its fragments in their
 * arguments: mTypeUrl lists the sorts of a material type, mAppDataUrl the items of a sort,
 * mSoundUrl the music.
 */
public class NetWorkConfiguration implements Parcelable {
    public String mTypeUrl;
    public String mAppDataUrl;
    public String mSoundUrl;

    public NetWorkConfiguration() {
    }

    protected NetWorkConfiguration(Parcel in) {
        mTypeUrl = in.readString();
        mAppDataUrl = in.readString();
        mSoundUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTypeUrl);
        dest.writeString(mAppDataUrl);
        dest.writeString(mSoundUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetWorkConfiguration> CREATOR = new Creator<NetWorkConfiguration>() {
        @Override
        public NetWorkConfiguration createFromParcel(Parcel in) {
            return new NetWorkConfiguration(in);
        }

        @Override
        public NetWorkConfiguration[] newArray(int size) {
            return new NetWorkConfiguration[size];
        }
    };

    /**
     * Builds the addresses on the resource server's base address (the system property
     * "editor.res.url", as the SDK's shared NetWorkConfiguration reads it); music is a type there.
     */
    public static class Builder {
        private final NetWorkConfiguration configuration = new NetWorkConfiguration();

        public Builder() {
            com.dalrivio.common.api.NetWorkConfiguration shared = new com.dalrivio.common.api.NetWorkConfiguration();
            configuration.mTypeUrl = shared.mTypeUrl;
            configuration.mAppDataUrl = shared.mAppDataUrl;
            configuration.mSoundUrl = shared.mAppDataUrl;
        }

        public NetWorkConfiguration get() {
            return configuration;
        }
    }
}
