/*
 * Carries the camera screen's recording settings as a Parcelable. The Parcel constructor reads the
 * twelve fields in exactly the order writeToParcel writes them, with booleans as single bytes. A
 * change to one must be mirrored at the same position in the other. The Builder sets nothing, so
 * get returns the defaults given at the fields.
 */
package com.dalrivio.camera.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The recording settings of the camera screen, stored by SdkService and read by RecorderActivity:
 * time limits in seconds (0: no limit for videos; 0 for the MV maximum means 15 s), the screen
 * type, what is merged and saved, the camera that opens first, the key frame interval and sound.
 */
public class CameraConfiguration implements Parcelable {
    public int videoMaxTime;
    public int videoMinTime;
    public int cameraMVMaxTime;
    public int cameraMVMinTime;
    public int cameraUIType;
    /**
     * Defaults: merge on, rear camera on, key frame time 1 and frame rate 30; the other fields
     * start as 0 or false.
     */
    public boolean enableMultiMerge = true;
    public boolean enableMultiRecordSaveToAlbum;
    public boolean isSaveToAlbum;
    public boolean bRearCamera = true;
    public int recordVideoKeyFrameTime = 1;
    public int recordVideoFrameRate = 30;
    public boolean audioMute;

    public CameraConfiguration() {
    }

    /**
     * Five ints, four booleans, two ints and one boolean: the same sequence as writeToParcel.
     */
    protected CameraConfiguration(Parcel in) {
        videoMaxTime = in.readInt();
        videoMinTime = in.readInt();
        cameraMVMaxTime = in.readInt();
        cameraMVMinTime = in.readInt();
        cameraUIType = in.readInt();
        enableMultiMerge = in.readByte() != 0;
        enableMultiRecordSaveToAlbum = in.readByte() != 0;
        isSaveToAlbum = in.readByte() != 0;
        bRearCamera = in.readByte() != 0;
        recordVideoKeyFrameTime = in.readInt();
        recordVideoFrameRate = in.readInt();
        audioMute = in.readByte() != 0;
    }

    public int getRecordVideoFrameRate() {
        return recordVideoFrameRate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoMaxTime);
        dest.writeInt(videoMinTime);
        dest.writeInt(cameraMVMaxTime);
        dest.writeInt(cameraMVMinTime);
        dest.writeInt(cameraUIType);
        dest.writeByte((byte) (enableMultiMerge ? 1 : 0));
        dest.writeByte((byte) (enableMultiRecordSaveToAlbum ? 1 : 0));
        dest.writeByte((byte) (isSaveToAlbum ? 1 : 0));
        dest.writeByte((byte) (bRearCamera ? 1 : 0));
        dest.writeInt(recordVideoKeyFrameTime);
        dest.writeInt(recordVideoFrameRate);
        // Written last, so it must also be read last.
        dest.writeByte((byte) (audioMute ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild the configuration from a Parcel.
     */
    public static final Creator<CameraConfiguration> CREATOR = new Creator<CameraConfiguration>() {
        @Override
        public CameraConfiguration createFromParcel(Parcel in) {
            return new CameraConfiguration(in);
        }

        @Override
        public CameraConfiguration[] newArray(int size) {
            return new CameraConfiguration[size];
        }
    };

    /** Builds the default configuration. */
    public static class Builder {
        private final CameraConfiguration configuration = new CameraConfiguration();

        /**
         * Returns the one object the builder holds, unchanged from its defaults.
         */
        public CameraConfiguration get() {
            return configuration;
        }
    }
}
