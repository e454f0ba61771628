/*
 * Holds the export settings and moves them across a Parcel for Android to rebuild. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so adding, removing
 * or reordering a field means changing both methods the same way, or every later field is read
 * from the wrong bytes. The bit rate is stored in Mbit/s and turned into bits per second only by
 * getVideoBitRateBps.
 */
package com.pelvovik.manager;

import android.graphics.RectF;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Export settings: output size, bit rate and frame rate, where the file goes (app folder or the
 * album), the watermark (picture or text) and an optional trailer. A draft keeps its own copy.
 */
public class ExportConfiguration implements Parcelable {

    /** Shortest side of the exported video in pixels. */
    public int videoMinSide = 720;
    /** Bit rate in Mbit/s. */
    public float videoBitRate = 6;
    /**
     * Frames per second, 30 unless changed through setExportVideoFrameRate.
     */
    public int videoFrameRate = 30;
    public boolean exportDialog = true;
    public boolean useCustomExportGuide;
    /** Whether an export of a non-member carries the watermark. */
    public boolean watermark = true;

    /**
     * saveToAlbum defaults to true; saveDir and relativePath are kept and parcelled separately
     * from it.
     */
    public boolean saveToAlbum = true;
    public String saveDir;
    /**
     * Starts as an empty string rather than null, but a Parcel copy returns whatever was written,
     * including null.
     */
    public String artist = "";
    /**
     * Defaults to the platform's standard Movies directory name.
     */
    public String relativePath = Environment.DIRECTORY_MOVIES;

    /**
     * The watermark rectangles may be null; writeParcelable and readParcelable carry a null
     * through a Parcel unchanged.
     */
    public String watermarkPath;
    public RectF watermarkShowRectF;
    public RectF watermarkLandLayoutRectF;
    public RectF watermarkPortLayoutRectF;
    public int watermarkShowMode;
    public boolean isGravityMode;
    public int mWatermarkGravity;
    public int xAdj;
    public int yAdj;

    public boolean enableTextWatermark;
    public String textWatermarkContent;
    public int textWatermarkSize;
    public int textWatermarkColor;
    public int textWatermarkShadowColor;

    public String trailerPath;
    public float trailerDuration;
    public float trailerFadeDuration;

    public ExportConfiguration() {
    }

    public int getVideoMinSide() {
        return videoMinSide;
    }

    public void setVideoMinSide(int videoMinSide) {
        this.videoMinSide = videoMinSide;
    }

    /**
     * Multiplies Mbit/s by one million and casts to int, so the default 6 gives 6,000,000 and 2.5
     * gives 2,500,000. The cast drops any fraction left after the multiplication. A value above
     * about 2147 Mbit/s is clamped to Integer.MAX_VALUE.
     */
    public int getVideoBitRateBps() {
        return (int) (videoBitRate * 1000 * 1000);
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    /**
     * The setter's name differs from its getter getVideoFrameRate.
     */
    public void setExportVideoFrameRate(int videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }

    public boolean isExportDialog() {
        return exportDialog;
    }

    public boolean isUseCustomExportGuide() {
        return useCustomExportGuide;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public String getArtist() {
        return artist;
    }

    public String getRelativePath() {
        return relativePath;
    }

    /**
     * Used only by CREATOR. Each read must match the type and position of the matching write in
     * writeToParcel.
     */
    protected ExportConfiguration(Parcel in) {
        videoMinSide = in.readInt();
        videoBitRate = in.readFloat();
        videoFrameRate = in.readInt();
        // Booleans travel as one byte each; any nonzero byte reads back as true.
        exportDialog = in.readByte() != 0;
        useCustomExportGuide = in.readByte() != 0;
        watermark = in.readByte() != 0;
        saveToAlbum = in.readByte() != 0;
        saveDir = in.readString();
        artist = in.readString();
        relativePath = in.readString();
        watermarkPath = in.readString();
        // RectF's own class loader is passed so the platform class can be found when the Parcel is
        // read.
        watermarkShowRectF = in.readParcelable(RectF.class.getClassLoader());
        watermarkLandLayoutRectF = in.readParcelable(RectF.class.getClassLoader());
        watermarkPortLayoutRectF = in.readParcelable(RectF.class.getClassLoader());
        watermarkShowMode = in.readInt();
        isGravityMode = in.readByte() != 0;
        mWatermarkGravity = in.readInt();
        xAdj = in.readInt();
        yAdj = in.readInt();
        enableTextWatermark = in.readByte() != 0;
        textWatermarkContent = in.readString();
        textWatermarkSize = in.readInt();
        textWatermarkColor = in.readInt();
        textWatermarkShadowColor = in.readInt();
        trailerPath = in.readString();
        trailerDuration = in.readFloat();
        trailerFadeDuration = in.readFloat();
    }

    /**
     * flags is passed on to the nested RectF writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoMinSide);
        dest.writeFloat(videoBitRate);
        dest.writeInt(videoFrameRate);
        dest.writeByte((byte) (exportDialog ? 1 : 0));
        dest.writeByte((byte) (useCustomExportGuide ? 1 : 0));
        dest.writeByte((byte) (watermark ? 1 : 0));
        dest.writeByte((byte) (saveToAlbum ? 1 : 0));
        dest.writeString(saveDir);
        dest.writeString(artist);
        dest.writeString(relativePath);
        dest.writeString(watermarkPath);
        dest.writeParcelable(watermarkShowRectF, flags);
        dest.writeParcelable(watermarkLandLayoutRectF, flags);
        dest.writeParcelable(watermarkPortLayoutRectF, flags);
        dest.writeInt(watermarkShowMode);
        dest.writeByte((byte) (isGravityMode ? 1 : 0));
        dest.writeInt(mWatermarkGravity);
        dest.writeInt(xAdj);
        dest.writeInt(yAdj);
        dest.writeByte((byte) (enableTextWatermark ? 1 : 0));
        dest.writeString(textWatermarkContent);
        dest.writeInt(textWatermarkSize);
        dest.writeInt(textWatermarkColor);
        dest.writeInt(textWatermarkShadowColor);
        dest.writeString(trailerPath);
        dest.writeFloat(trailerDuration);
        dest.writeFloat(trailerFadeDuration);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this through the public static field named CREATOR when it rebuilds an
     * ExportConfiguration from a Parcel or makes an array of them.
     */
    public static final Creator<ExportConfiguration> CREATOR = new Creator<ExportConfiguration>() {
        @Override
        public ExportConfiguration createFromParcel(Parcel in) {
            return new ExportConfiguration(in);
        }

        @Override
        public ExportConfiguration[] newArray(int size) {
            return new ExportConfiguration[size];
        }
    };

    /**
     * Null until a watermark picture path is set.
     */
    public String getWatermarkPath() {
        return watermarkPath;
    }
}
