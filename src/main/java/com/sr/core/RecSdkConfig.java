package com.sr.core;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.welnelin.api.CaptureInfo;
import com.welnelin.api.MusicFilterType;

/**
 * Every setter writes straight into captureInfo, and only that object is parceled.
 */
public class RecSdkConfig implements Parcelable {

   /**
    * Public and non-final: if it is replaced with null, every setter and getter throws
    * NullPointerException.
    */
   public CaptureInfo captureInfo;

    /** Noise-suppression level (-1 off); kept on this config only, it is not parceled. */
    public int noiseSuppression = -1;

    public void setNoiseSuppression(int level) {
        noiseSuppression = level;
    }

    /**
     * Sets video bitrate.
     *
     * @param bitrate the bitrate
     */
    public void setVideoBitrate(int bitrate) {
        captureInfo.setBitRate(bitrate);
    }

    /**
     * Sets frame rate.
     *
     * @param frameRate the frame rate
     */
    public void setFrameRate(int frameRate) {
        captureInfo.setFrameRate(frameRate);
    }

    /**
     * Sets size.
     * 录屏的尺寸即输出视频的大小
     *
     * @param width  the width
     * @param height the height
     */
    public void setSize(int width, int height) {
        captureInfo.setWidth(width);
        captureInfo.setHeight(height);
    }

    /**
     * Sets watermark.
     *
     * @param watermarkPath the watermark path
     * @param watermarkRect the watermark rect
     */
    public void setWatermark(String watermarkPath, RectF watermarkRect) {
        captureInfo.setMapping(watermarkPath, watermarkRect);
    }

    /**
     * Sets crop region.
     *
     * @param cropRegion the crop region
     */
    public void setCropRegion(RectF cropRegion) {
        captureInfo.setCropRect(cropRegion);
    }

    /**
     * Sets music filter type.
     *
     * @param musicFilterType the music filter type
     */
    public void setMusicFilterType(MusicFilterType musicFilterType) {
        captureInfo.setMusicFilter(musicFilterType);
    }

    public void setAudioFilterType(MusicFilterType musicFilterType) {
        captureInfo.setVoiceFilter(musicFilterType);
    }

    public void setAudioSource(int source) {
        captureInfo.setMode(source);
    }
    /**
     * Sets volume.
     *
     * @param volume the volume
     */
    public void setVolume(int volume) {
        captureInfo.setRecordVolume(volume);
    }

    /**
     * Sets mirror enabled.
     *
     * @param mirrorEnabled the mirror enabled
     */
    public void setMirrorEnabled(boolean mirrorEnabled) {
        captureInfo.setAudioMuted(mirrorEnabled);
    }

    /**
     * Sets audio enabled.
     *
     * @param audioEnabled the audio enabled
     */
    public void setAudioEnabled(boolean audioEnabled) {
        captureInfo.setAudioEnabled(audioEnabled);
    }

    /**
     * Sets camera enabled.
     *
     * @param cameraEnabled the camera enabled
     */
    public void setCameraEnabled(boolean cameraEnabled) {
        captureInfo.setSystemAudioEnabled(cameraEnabled);
    }

    /**
     * Sets orientation.
     *
     * @param orientation the orientation
     */
    public void setOrientation(int orientation) {
        captureInfo.setRotation(orientation);
    }

    /**
     * Sets quality.
     *
     * @param quality the quality
     */
    public void setQuality(int quality) {
        captureInfo.setQuality(quality);
    }

    /**
     * Sets duration.
     *
     * @param duration the duration
     */
    public void setDuration(int duration) {
        captureInfo.setAudioDelay(duration);
    }

    /**
     * Sets output path.
     *
     * @param outputPath the output path
     */
    public void setOutputPath(String outputPath) {
        captureInfo.setOutputPath(outputPath);
    }



    /**
     * Gets output path.
     *
     * @return the output path
     */
    public String getOutputPath() {
        return captureInfo.getOutputPath();
    }

    /**
     * Gets width.
     *
     * @return the width
     */
    public int getWidth() {
        return captureInfo.getWidth();
    }

    /**
     * Gets height.
     *
     * @return the height
     */
    public int getHeight() {
        return captureInfo.getHeight();
    }

    /**
     * Gets capture info.
     *
     * @return the capture info
     */
    public CaptureInfo getCaptureInfo() {
        // Returns the live object, not a copy, so changes made through it change this config.
        return captureInfo;
    }

    public RecSdkConfig() {
        // Always creates a fresh CaptureInfo so the setters have a target.
        captureInfo = new CaptureInfo();
    }

    @Override
    public String toString() {
        return "RecSdkConfig{" +
                "m_ciInternal=" + captureInfo +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only captureInfo is written; the constructor below must read exactly this one value
        // back.
        dest.writeParcelable(this.captureInfo, flags);
    }

    public RecSdkConfig(Parcel in) {
        // Uses CaptureInfo's class loader so the parcelable can be resolved when unparceled. A
        // null in the parcel leaves captureInfo null.
        captureInfo = in.readParcelable(CaptureInfo.class.getClassLoader());
    }

    public static final Creator<RecSdkConfig> CREATOR = new Creator<RecSdkConfig>() {
        @Override
        public RecSdkConfig createFromParcel(Parcel source) {
            return new RecSdkConfig(source);
        }

        @Override
        public RecSdkConfig[] newArray(int size) {
            return new RecSdkConfig[size];
        }
    };
}
