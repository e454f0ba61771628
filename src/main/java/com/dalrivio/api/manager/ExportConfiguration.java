package com.dalrivio.api.manager;

import android.os.Parcel;

/**
 * The SDK's export settings: the editor's export configuration (size, rates, album, watermark,
 * trailer) with the builder and accessors that the SDK's screens call.
 */
public class ExportConfiguration extends com.pelvovik.manager.ExportConfiguration {

    public ExportConfiguration() {
    }

    protected ExportConfiguration(Parcel in) {
        super(in);
    }

    public String getRelative_path() {
        return relativePath;
    }

    public void setWatermarkPath(String watermarkPath) {
        this.watermarkPath = watermarkPath;
    }

    /**
     * @param kbit bit rate in kbit/s; the configuration keeps Mbit/s
     */
    public void setExportVideoBitRate(float kbit) {
        this.videoBitRate = kbit / 1000f;
    }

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

    public static class Builder {
        private final ExportConfiguration configuration = new ExportConfiguration();

        public ExportConfiguration get() {
            return configuration;
        }
    }

    /**
     * The album folder (relative path) of exported sounds.
     */
    public String getRelative_path_audio() {
        return android.os.Environment.DIRECTORY_MUSIC;
    }

    /**
     * Fills size with the picture size (px) of an export of this aspect ratio (width / height):
     * the longer edge gets the export's minimum side, as the SDK's effect snapshots do; 720 and
     * 16:9 give 720x405, 9:16 gives 405x720.
     */
    public void getVideoOutputSize(float ratio, com.alvaza.BaseVirtual.Size size) {
        int side = getVideoMinSide();
        if (!(ratio > 1)) {
            side = (int) ((float) side * ratio);
        }
        size.width = side;
        size.height = (int) ((float) side / ratio);
    }
}
