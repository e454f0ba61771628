/*
 * Holds one audio track's timing, trim window, name, path, volume and level, plus a TTS item, and
 * can travel through a Parcel. toSoundInfo copies these values into a new SoundInfo through its
 * setters, using getName so that an unnamed track takes its file name. writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.pelvovik.demo.textimage;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.tts.TTSItem;

public class ExtSoundInfo implements Parcelable {

    //音轨id
    public int id;
    //开始时间
    public int mStart;
    //结束时间
    public int mEnd;
    //截取开始时间
    public int mTrimStart;
    //截取结束时间
    public int mTrimEnd;

    //音乐名称
    public String mName;
    //音乐路径
    public String mPath;
    //音量大小
    public int mMixFactor = 100;
    //音频等级
    public int mLevel = -1;

    /**
     * Starts as an empty TTSItem, so getTtsItem and toSoundInfo have a value before setTtsItem is
     * called; the Parcel constructor replaces it with whatever was read.
     */
    public TTSItem mTTSItem = new TTSItem();

    public ExtSoundInfo() {

    }

    public int getEnd() {
        return mEnd;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getMixFactor() {
        return mMixFactor;
    }

    /**
     * Falls back to the last path segment when no name is set, e.g. "/music/a.mp3" gives "a.mp3".
     * A path with no slash, or whose only slash is at index 0 such as "/a.mp3", returns mName
     * unchanged.
     */
    public String getName() {
        if (TextUtils.isEmpty(mName)) {
            if (!TextUtils.isEmpty(mPath)) {
                int index = mPath.lastIndexOf("/");
                if (index > 0) {
                    return mPath.substring(index + 1);
                }
            }
        }
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public int getStart() {
        return mStart;
    }

    public TTSItem getTtsItem() {
        return mTTSItem;
    }

    public int getTrimEnd() {
        return mTrimEnd;
    }

    public int getTrimStart() {
        return mTrimStart;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets only the timeline placement; the trim values stay as they are.
     */
    public void setLineTime(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Builds a new SoundInfo on each call; the name comes from getName, so the file-name fallback
     * applies.
     */
    public SoundInfo toSoundInfo() {
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setId(getId());
        soundInfo.setLineTime(getStart(), getEnd());
        soundInfo.setTrimEnd(getTrimEnd());
        soundInfo.setTrimStart(getTrimStart());
        soundInfo.setName(getName());
        soundInfo.setPath(getPath());
        soundInfo.setMixFactor(getMixFactor());
        soundInfo.setLevel(getLevel());
        soundInfo.updateTTS(getTtsItem());
        return soundInfo;
    }

    /**
     * A null argument is ignored and the current item kept; otherwise the result of copy() is
     * stored rather than the argument itself.
     */
    public void setTtsItem(TTSItem ttsItem) {
        if (ttsItem != null) {
            mTTSItem = ttsItem.copy();
        }
    }

    @Override
    public String toString() {
        return "ExtSoundInfo{" +
                "id=" + id +
                ", mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mName='" + mName + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mMixFactor=" + mMixFactor +
                ", mLevel=" + mLevel +
                ", mTTSItem=" + mTTSItem +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the Parcel layout; the constructor below must read in exactly this
        // order.
        dest.writeInt(this.id);
        dest.writeInt(this.mStart);
        dest.writeInt(this.mEnd);
        dest.writeInt(this.mTrimStart);
        dest.writeInt(this.mTrimEnd);
        dest.writeString(this.mName);
        dest.writeString(this.mPath);
        dest.writeInt(this.mMixFactor);
        dest.writeInt(this.mLevel);
        dest.writeParcelable(this.mTTSItem, flags);
    }

    public ExtSoundInfo(Parcel in) {
        this.id = in.readInt();
        this.mStart = in.readInt();
        this.mEnd = in.readInt();
        this.mTrimStart = in.readInt();
        this.mTrimEnd = in.readInt();
        this.mName = in.readString();
        this.mPath = in.readString();
        this.mMixFactor = in.readInt();
        this.mLevel = in.readInt();
        // Uses TTSItem's class loader so the nested Parcelable can be resolved while
        // unmarshalling.
        this.mTTSItem = in.readParcelable(TTSItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<ExtSoundInfo> CREATOR = new Parcelable.Creator<ExtSoundInfo>() {
        @Override
        public ExtSoundInfo createFromParcel(Parcel source) {
            return new ExtSoundInfo(source);
        }

        @Override
        public ExtSoundInfo[] newArray(int size) {
            return new ExtSoundInfo[size];
        }
    };
}
