/*
 * Carries the compress tool's settings between components as a Parcelable. The Parcel constructor
 * reads the six fields in exactly the order writeToParcel writes them, so a field added to one
 * must be added at the same place in the other. The Builder fills one configuration object, which
 * get hands out.
 */
package com.dalrivio.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the lite compress tool: hardware encoding, bit rate, output size, frame rate and
 * the folder the compressed video goes to.
 */
public class CompressConfiguration implements Parcelable {
    /**
     * Hardware encoding is on unless turned off; the other numbers stay 0 and savePath stays null
     * until set.
     */
    public boolean enableHWCode = true;
    /** Bit rate in Mbit/s. */
    public double bitRate;
    public int videoWidth;
    public int videoHeight;
    public int frameRate;
    public String savePath;

    public CompressConfiguration() {
    }

    protected CompressConfiguration(Parcel in) {
        // A boolean travels as one byte, 1 for true; any non-zero byte reads back as true.
        enableHWCode = in.readByte() != 0;
        bitRate = in.readDouble();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        frameRate = in.readInt();
        savePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enableHWCode ? 1 : 0));
        dest.writeDouble(bitRate);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(frameRate);
        dest.writeString(savePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild the object from a Parcel.
     */
    public static final Creator<CompressConfiguration> CREATOR = new Creator<CompressConfiguration>() {
        @Override
        public CompressConfiguration createFromParcel(Parcel in) {
            return new CompressConfiguration(in);
        }

        @Override
        public CompressConfiguration[] newArray(int size) {
            return new CompressConfiguration[size];
        }
    };

    public static class Builder {
        private final CompressConfiguration configuration = new CompressConfiguration();

        public Builder enableHWCode(boolean enable) {
            configuration.enableHWCode = enable;
            return this;
        }

        public Builder setBitRate(double bitRate) {
            configuration.bitRate = bitRate;
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            configuration.videoWidth = width;
            configuration.videoHeight = height;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            configuration.frameRate = frameRate;
            return this;
        }

        public Builder setSavePath(String savePath) {
            configuration.savePath = savePath;
            return this;
        }

        /**
         * Returns the same object on every call, so builder calls made after get still change it.
         */
        public CompressConfiguration get() {
            return configuration;
        }
    }
}
