/*
 * Holds the settings for one screen recording (output size, frame and bit rate, quality, audio
 * sources and volume, filters, crop and mapping rectangles, rotation, mode and audio delay) and
 * carries them between components as a Parcelable. Several setters clamp or normalise their input:
 * frame rate, bit rate and rotation are capped, audio delay gets a floor of 10 and, below Android
 * 11, a ceiling of 3500, an empty crop rectangle becomes the full unit square, and unsupported
 * modes are ignored or downgraded. writeToParcel and the Parcel constructor handle the same fields
 * in the same order, so a new field has to go at the same position in both.
 */
package com.welnelin.api;

import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class CaptureInfo implements Parcelable {

    /**
     * Left null by default; writeToParcel stores a null filter as ordinal 0, the same number as
     * the enum's first constant, so null does not survive a parcel round trip as null.
     */
    public MusicFilterType musicFilter;    //音乐滤镜
    public MusicFilterType voiceFilter;   //美声滤镜
    public int quality = 100;          //视频质量
    public int recordVolume = 100;//系统音频和麦克风录音大小,默认100
    public boolean audioEnabled = false;//是否录制麦克风声音
    public boolean clipEnabled = true;//是否启用裁剪，默认初始裁剪
    public boolean systemAudioEnabled = false;//是否录制系统声音
    public boolean audioMuted = false; //是否禁音

    /**
     * Only the upper bound is enforced: 7 becomes 3, while negative values, including the default
     * -1, are stored unchanged.
     */
    public void setRotation(int rotation) {
        this.rotation = Math.min(3, rotation);
    }

    /**
     * The floor of 10 applies on every API level; on Android 11 (R) and above there is no ceiling,
     * below it values are capped at 3500, e.g. 5 becomes 10 and 8000 becomes 3500 on Android 10.
     */
    public void setAudioDelay(int audioDelay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.audioDelay = Math.max(10, audioDelay);
        } else {
            this.audioDelay = Math.min(3500, Math.max(10, audioDelay));
        }
    }

    public void setBitRate(int bitRate) {
        // Caps at 50 * 1024 * 1024 = 52,428,800; smaller values, including zero or negative ones,
        // are stored as given.
        this.bitRate = Math.min(50 * 1024 * 1024, bitRate);
    }

    public String outputPath;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public int mode = 0;
    /**
     * Defaults to (0,0,1,1), the same rectangle setCropRect substitutes for null or empty input.
     */
    public RectF cropRect = new RectF(0, 0, 1, 1);
    /**
     * Stays null until setMapping is called and may be parcelled as null.
     */
    public RectF mappedRect;

    public String mapName;

    /**
     * Stores a copy of rect, so later changes to the caller's RectF do not reach this object.
     */
    public void setMapping(String mapJson, RectF rect) {
        this.mapName = mapJson;
        this.mappedRect = new RectF(rect);
    }

    public int rotation = -1;

    public int width = 540;

    public int height = 960;

    public int frameRate = 30;

    public int bitRate = 4096000;

    public void setSystemAudioEnabled(boolean systemAudioEnabled) {
        this.systemAudioEnabled = systemAudioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public int getRecordVolume() {
        return recordVolume;
    }

    /**
     * The no-argument constructor overwrites this with 100000 on Android 11 and above, and the
     * Parcel constructor replaces it with the parcelled value.
     */
    public int audioDelay = 3500;

    public int getMode() {
        return mode;
    }

    public RectF getCropRect() {
        return cropRect;
    }


    public MusicFilterType getMusicFilter() {
        return musicFilter;
    }

    public MusicFilterType getVoiceFilter() {
        return voiceFilter;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getQuality() {
        return quality;
    }

    public int getRotation() {
        return rotation;
    }

    public int getAudioDelay() {
        return audioDelay;
    }

    public int getBitRate() {
        return bitRate;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public RectF getMappedRect() {
        return mappedRect;
    }

    public String getMapName() {
        return mapName;
    }

    public boolean isSystemAudioEnabled() {
        return systemAudioEnabled;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public boolean isClipEnabled() {
        return clipEnabled;
    }

    public void setRecordVolume(int recordVolume) {
        this.recordVolume = recordVolume;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Values outside 0..3 are ignored and the previous mode is kept; below Android 10 (Q),
     * setMode(3) or setMode(2) stores 1.
     */
    public void setMode(int mode) {
        if (mode != 0 && mode != 1 && mode != 2 && mode != 3) {//目前只支持录屏和常规打开画中画和悬浮窗
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (mode == 2 || mode == 3)) {//低于安卓10，不支持悬浮窗和画中画
            mode = 1;
        }
        this.mode = mode;
    }

    /**
     * RectF.isEmpty is true when left >= right or top >= bottom, so an inverted rectangle such as
     * (1,0,0,1) is also replaced by the unit square; a copy is stored so the caller may reuse its
     * object.
     */
    public void setCropRect(RectF rect) {
        if (rect == null || rect.isEmpty()) {//rect不能为空
            rect = new RectF(0, 0, 1, 1);
        }
        this.cropRect = new RectF(rect);
    }

    public void setMusicFilter(MusicFilterType musicFilter) {
        this.musicFilter = musicFilter;
    }

    public void setVoiceFilter(MusicFilterType voiceFilter) {
        this.voiceFilter = voiceFilter;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(musicFilter != null ? musicFilter.ordinal() : 0);
        dest.writeInt(quality);
        dest.writeInt(recordVolume);
        dest.writeByte((byte) (audioEnabled ? 1 : 0));
        dest.writeByte((byte) (clipEnabled ? 1 : 0));
        dest.writeByte((byte) (systemAudioEnabled ? 1 : 0));
        dest.writeInt(mode);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(frameRate);
        dest.writeInt(bitRate);
        dest.writeByte((byte) (audioMuted ? 1 : 0));
        dest.writeString(outputPath);
        dest.writeString(mapName);
        // mappedRect may still be null here; writeParcelable records the null and readParcelable
        // gives null back.
        dest.writeParcelable(mappedRect, flags);
        dest.writeInt(audioDelay);
        dest.writeParcelable(cropRect, flags);
        dest.writeInt(voiceFilter != null ? voiceFilter.ordinal() : 0);
        dest.writeInt(rotation);
    }

    /**
     * Reads in exactly the order writeToParcel writes; if one side changes order, every later
     * field is read from the wrong position.
     */
    public CaptureInfo(Parcel in) {
        musicFilter = MusicFilterType.valueOf((in.readInt()));
        quality = in.readInt();
        recordVolume = in.readInt();
        audioEnabled = in.readByte() != 0;
        clipEnabled = in.readByte() != 0;
        systemAudioEnabled = in.readByte() != 0;
        mode = in.readInt();
        width = in.readInt();
        height = in.readInt();
        frameRate = in.readInt();
        bitRate = in.readInt();
        audioMuted = in.readByte() != 0;
        outputPath = in.readString();
        mapName = in.readString();
        mappedRect = in.readParcelable(RectF.class.getClassLoader());
        audioDelay = in.readInt();
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        voiceFilter = MusicFilterType.valueOf(in.readInt());
        rotation = in.readInt();
    }

    public static final Creator<CaptureInfo> CREATOR = new Creator<CaptureInfo>() {
        @Override
        public CaptureInfo createFromParcel(Parcel source) {
            return new CaptureInfo(source);
        }

        @Override
        public CaptureInfo[] newArray(int size) {
            return new CaptureInfo[size];
        }
    };

    /**
     * Caps at 60; lower values, including zero, are stored as given.
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = Math.min(60, frameRate);
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    /**
     * On Android 11 and above the default delay is 100000, beyond the 3500 ceiling that
     * setAudioDelay enforces only on older versions; older versions start at 3500.
     */
    public CaptureInfo() {
        mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            audioDelay = 100000;
            return;
        }
        audioDelay = 3500;
    }

}
