/*
 * Holds the five core initialization arguments as immutable values and carries them through an
 * Android Parcel so they can be saved and read back. writeToParcel and the Parcel constructor must
 * keep the same field order: root path, app key, app secret, license key, then the decoder flag as
 * one byte. Parcel reads are positional, so changing one order without the other would put values
 * into the wrong fields. toString leaves out the three credential strings.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The arguments CoreHelper.initialize was last called with, kept so the core can be initialized
 * again after the process restarts (CoreConfigStore.initializeAfterCrash).
 */
public class CoreConfig implements Parcelable {
    private final String rootPath;
    private final String appKey;
    private final String appSecret;
    private final String licenseKey;
    private final boolean forceSWDecoder;

    public CoreConfig(String rootPath, String appKey, String appSecret, String licenseKey, boolean forceSWDecoder) {
        this.rootPath = rootPath;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.licenseKey = licenseKey;
        this.forceSWDecoder = forceSWDecoder;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    protected CoreConfig(Parcel in) {
        rootPath = in.readString();
        appKey = in.readString();
        appSecret = in.readString();
        licenseKey = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        forceSWDecoder = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rootPath);
        dest.writeString(appKey);
        dest.writeString(appSecret);
        dest.writeString(licenseKey);
        // The flag is stored as one byte, 1 for true and 0 for false, to match the readByte in the
        // Parcel constructor.
        dest.writeByte((byte) (forceSWDecoder ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents include no special objects such as file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // The keys are left out of the log line.
        return "CoreConfig{rootPath='" + rootPath + "', forceSWDecoder=" + forceSWDecoder + "}";
    }

    /**
     * Android uses CREATOR to rebuild a CoreConfig from a Parcel. newArray returns an array of
     * nulls of the given size.
     */
    public static final Creator<CoreConfig> CREATOR = new Creator<CoreConfig>() {
        @Override
        public CoreConfig createFromParcel(Parcel in) {
            return new CoreConfig(in);
        }

        @Override
        public CoreConfig[] newArray(int size) {
            return new CoreConfig[size];
        }
    };
}
