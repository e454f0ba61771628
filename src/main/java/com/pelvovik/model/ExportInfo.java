/*
 * Holds video export settings and turns them into a VideoConfig for either a normal video or a GIF
 * export. setMinSide maps a size index to a pixel side and a display label, and getVideoConfig
 * derives the bit rate, frame rate and encoder settings from the stored fields. The Parcel form
 * starts with a tag string and a version number, so data without the tag can still be read in the
 * older layout; the copy constructor reuses that round trip.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.EditValueUtils;
import com.alvaza.models.VideoConfig;

public class ExportInfo implements Parcelable {
    /**
     * readFromParcel reads the GIF fields only at version 2 or above, and videoType only at
     * version 1 or above.
     */
    private static final int VER = 2;
    private static final String VER_TAG = "221206Export";
    private static final String TAG = "ExportInfo";
    public static final Creator<ExportInfo> CREATOR = new Creator<ExportInfo>() {
        @Override
        public ExportInfo createFromParcel(Parcel in) {
            return new ExportInfo(in);
        }

        @Override
        public ExportInfo[] newArray(int size) {
            return new ExportInfo[size];
        }
    };
    private int mEncoderType = 1;
    private int mEncoderProfile = 1;
    private float mBitRate = EditValueUtils.levelTable[2][1];
    private int mFps = 24;
    private int mMinSide = SIZE_1080P;
    /**
     * Relies on mMinSide being initialised on the line above, which gives "1080 P" by default.
     */
    private String mResolution = mMinSide + " P";
    private int videoType = VIDEO_MP4;

    private int mMinGIFSide = 240;
    private boolean isGIFMode = false;
    public ExportInfo() {
    }

    /**
     * Clones the source by writing it into a pooled Parcel, rewinding to offset 0 so reading
     * starts at the tag, reading it back and recycling the Parcel. A new field is copied only if
     * both writeToParcel and readFromParcel handle it.
     */
    public ExportInfo(ExportInfo exportInfo) {
        Parcel parcel = Parcel.obtain();
        exportInfo.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
    }

    public int getEncoderType() {
        return mEncoderType;
    }

    public void setEncoderType(int encoderType) {
        mEncoderType = encoderType;
    }

    public int getEncoderProfile() {
        return mEncoderProfile;
    }

    public void setEncoderProfile(int encoderProfile) {
        mEncoderProfile = encoderProfile;
    }

    public float getBitRate() {
        return mBitRate;
    }

    public void setBitRate(float bitRate) {
        this.mBitRate = bitRate;
    }

    public int getFps() {
        return mFps;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public int getMinSide() {
        return mMinSide;
    }

    public String getResolution() {
        return mResolution;
    }

    /**
     * Takes a size index, not a pixel count. Indexes 0 to 3 give 480, 720, 1080 and 2160, with
     * "2K/4K" as the label for 3, and any other index falls back to 720.
     */
    public void setMinSide(int sizeType) {
        switch (sizeType) {
            case 0:
                mMinSide = SIZE_480P;
                mResolution = SIZE_480P + " P";
                break;
            case 1:
                mMinSide = SIZE_720P;
                mResolution = SIZE_720P + " P";
                break;
            case 2:
                mMinSide = SIZE_1080P;
                mResolution = mMinSide + " P";
                break;
            case 3:
                mMinSide = SIZE_2K_4k;
                mResolution = "2K/4K";
                break;
            default:
                mMinSide = SIZE_720P;
                mResolution = SIZE_720P + " P";
                break;
        }
    }

    public VideoConfig getVideoConfig(boolean isGif, float aspectRatio, int backColor) {
        VideoConfig config = new VideoConfig();
        // The isGif argument chooses between the GIF side and mMinSide; the stored isGIFMode flag
        // is not consulted.
        config.setAspectRatio(isGif ? mMinGIFSide : mMinSide, aspectRatio);
        // A GIF bit rate is the side times 600, so 240 gives 144000. Otherwise mBitRate is scaled
        // by 1024 squared, so 2.5 gives 2621440 before the cast to int.
        config.setVideoEncodingBitRate((int) (isGif ? mMinGIFSide * 10 * 60 : (mBitRate * 1024 * 1024)));
        config.setVideoFrameRate(isGif ? 1 : mFps);
        config.setBackgroundColor(backColor);
        // Stored encoder type 1 becomes config type 0 and passes profiles 1 to 3 through, leaving
        // any other profile unset. Stored type 2 becomes 2, and any other type leaves the config's
        // encoder fields at their defaults.
        if (mEncoderType == 1) {
            config.setEncoderType(0);
            if (mEncoderProfile == 1) {
                config.setEncoderProfile(1);
            } else if (mEncoderProfile == 2) {
                config.setEncoderProfile(2);
            } else if (mEncoderProfile == 3) {
                config.setEncoderProfile(3);
            }
        } else if (mEncoderType == 2) {
            config.setEncoderType(2);
        }
        return config;
    }

    /***
     * 是否GIF输出模式
     */
    public boolean isGIFMode() {
        return isGIFMode;
    }

    /***
     * 设置是否GIF输出模式
     */
    public void setGIFMode(boolean isGIFMode) {
        this.isGIFMode = isGIFMode;
    }

    public int getMinGIFSide() {
        return mMinGIFSide;
    }

    public void setMinGIFSide(int minGIFSide) {
        mMinGIFSide = minGIFSide;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    @Override
    public String toString() {
        return "ExportInfo{" +
                "hash=" + hashCode() +
                ", mEncoderType=" + mEncoderType +
                ", mEncoderProfile=" + mEncoderProfile +
                ", mBitRate=" + mBitRate +
                ", mFps=" + mFps +
                ", mMinSide=" + mMinSide +
                ", mResolution='" + mResolution + '\'' +
                ", videoType=" + videoType +
                ", mMinGIFSide=" + mMinGIFSide +
                ", isGIFMode=" + isGIFMode +
                '}';
    }

    public ExportInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final int SIZE_480P = 480;
    public static final int SIZE_720P = 720;
    public static final int SIZE_1080P = 1080;
    public static final int SIZE_2K_4k = 2160;

    // video container format
    public static final int VIDEO_MP4 = 0;
    public static final int VIDEO_MOV = 1;

    public void readFromParcel(Parcel in) {
        // Saves the start position so that, when no VER_TAG is found, reading can rewind and treat
        // the data as version 0, whose first field is the encoder type.
        int dataPosition = in.dataPosition();
        String szVer = in.readString();
        int nVer = 0;
        if (VER_TAG.equals(szVer)) {
            nVer = in.readInt();
        } else {
            in.setDataPosition(dataPosition);
        }
        // Version-dependent fields are read first, in the order writeToParcel writes them after
        // the version number, and the fields shared by every version follow.
        if (nVer >= 2) {
            isGIFMode = in.readByte() == 1;
            mMinGIFSide = in.readInt();
        }
        if (nVer >= 1) {
            videoType = in.readInt();
        }
        mEncoderType = in.readInt();
        mEncoderProfile = in.readInt();
        mBitRate = in.readFloat();
        mFps = in.readInt();
        mMinSide = in.readInt();
        mResolution = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write uses the current version layout, and this order must mirror readFromParcel.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte((byte) (isGIFMode ? 1 : 0));
        dest.writeInt(mMinGIFSide);
        dest.writeInt(videoType);

        dest.writeInt(mEncoderType);
        dest.writeInt(mEncoderProfile);
        dest.writeFloat(mBitRate);
        dest.writeInt(mFps);
        dest.writeInt(mMinSide);
        dest.writeString(mResolution);

    }
}
