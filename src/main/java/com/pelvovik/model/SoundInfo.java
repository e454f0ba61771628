/*
 * Holds the editable state of one audio clip on a project timeline: where it sits on the timeline,
 * which part of the source file it plays, and its speed, pitch, filter, fades, noise level,
 * equalizer, volume points, TTS data and beat points. Every setter stores the value in a field
 * and, only when a Music object is already cached, pushes it to that Music at once. getMusic
 * builds the Music lazily from the stored path and replays all stored settings onto it, so values
 * set earlier reach the engine on first use. The object travels between components as a
 * Parcelable, and copies are made through the copy constructor.
 */
package com.pelvovik.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pelvovik.model.equalizer.Equalizer;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MusicFilterType;
import com.dalrivio.helper.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 音乐片段实体类
 */
@Keep
public class SoundInfo implements Parcelable {
    private static final String TAG = "SoundInfo";
    private int id;
    /**
     * Timeline position of the clip in milliseconds; mEnd is the matching end, and setSpeed
     * recomputes it from the trimmed length.
     */
    private int mStart;
    private int mEnd;
    /**
     * Cached engine object for this clip, created on demand by getMusic and dropped by recycle,
     * moveToDraft or a path change; never deep-copied.
     */
    private Music mMusic;
    private String videoMaterialId;
    /**
     * 片段截取起始
     */
    private int mTrimStart;
    /**
     * End of the played part of the source, in the same millisecond units as mTrimStart; mTrimEnd
     * minus mTrimStart is the source length before speed is applied.
     */
    private int mTrimEnd;
    private String mName;
    private String mPath;
    private int mMixFactor = 100;
    private int mLevel = -1;

    /**
     * 速度
     */
    private float mSpeed = 1;

    /**
     * 是否是保持音调，false,不保持，变速的同时音调也会变，true,保持音调不变
     */
    private boolean mHoldPitch = true;
    /**
     * 曲线变速
     */
    private CurveInfo mCurveInfo;
    private float mAudioFadeIn = 0;//音频淡入
    private float mAudioFadeOut = 0;//音频淡出
    /**
     * Transient, so it is not written to the parcel either; a parceled or deserialized instance
     * comes back with no wave points, and the getters recreate the list if it is null.
     */
    private transient ArrayList<Float> mWavePoints = new ArrayList<>();//音频波形
    private int mMode = 32;
    private MusicFilterType mMusicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float mPitch = 0.5f;
    private int mMusicNsLevel = 0;
    /**
     * Not written back from the Music; kept only as a plain value and carried by copy and parcel.
     */
    private int mSerialNumber;//工程内的流水号
    /**
     * Holds volume points while no Music exists; once a Music exists, getMixFactorPoints refreshes
     * this field from it.
     */
    private List<Music.MixFactorPoint> mMixFactorPoints;
    private String mIdentifier; // 音频原始的网络地址，用于音频分类的标识
    private Equalizer mEqualizer; //均衡器

    /**
     * 音频对应的TTS 信息
     */
    private TTSItem mTTSItem = new TTSItem();

    /**
     * 用户打的音频点 节奏音频点
     */
    private ArrayList<Float> mTimeList = new ArrayList<>();
    /**
     * 自动打的音频点
     */
    private ArrayList<Float> mAutoTimeList = new ArrayList<>();

    private boolean mIsAutoPlanting = false;
    private float mBeat = 0f;//节拍
    private String mInternalPath;//音频内部存储路径

    /**
     * Zero means the clip is not theme music, as isTheme checks.
     */
    private int mThemeId;//主题音乐id

    public SoundInfo() {
        super();
    }

    /**
     * @return false or true 片段和指定文件相同或者不同
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SoundInfo) {
            SoundInfo info = (SoundInfo) o;
            // Compares only timeline range, trim range, id and mix factor, so two clips with
            // different paths, speeds or filters can still be equal.
            return getStart() == info.getStart() && getEnd() == info.getEnd() &&
                    getId() == info.getId() && getTrimEnd() == info.getTrimEnd() &&
                    getMixFactor() == info.getMixFactor() &&
                    getTrimStart() == info.getTrimStart();
        }
        return false;
    }

    /**
     * Copies lists element by element into this object's own lists, so later edits to either
     * instance's time or wave lists do not affect the other.
     */
    public SoundInfo(SoundInfo soundInfo) {
        this.mSerialNumber = soundInfo.getSerialNumber();
        mWavePoints.addAll(soundInfo.mWavePoints);
        mTimeList.addAll(soundInfo.mTimeList);
        mAutoTimeList.addAll(soundInfo.mAutoTimeList);
        mBeat = soundInfo.mBeat;
        mIsAutoPlanting = soundInfo.mIsAutoPlanting;
        mLevel = soundInfo.mLevel;
        mName = soundInfo.mName;
        id = soundInfo.id;
        mStart = soundInfo.mStart;
        mEnd = soundInfo.mEnd;
        mPath = soundInfo.mPath;
        mTrimStart = soundInfo.mTrimStart;
        mTrimEnd = soundInfo.mTrimEnd;
        mMixFactor = soundInfo.mMixFactor;
        mSpeed = soundInfo.mSpeed;
        mHoldPitch = soundInfo.mHoldPitch;
        mMode = soundInfo.mMode;
        mAudioFadeIn = soundInfo.mAudioFadeIn;
        mAudioFadeOut = soundInfo.mAudioFadeOut;
        mMusicFilterType = soundInfo.mMusicFilterType;
        mPitch = soundInfo.mPitch;
        videoMaterialId = soundInfo.videoMaterialId;
        mMusicNsLevel = soundInfo.mMusicNsLevel;
        if (soundInfo.mEqualizer != null)
            mEqualizer = soundInfo.mEqualizer.onCopy();
        if (soundInfo.mCurveInfo != null)
            mCurveInfo = soundInfo.mCurveInfo.copy();
        // Points are read from the source's Music, or from its stored list when it has no Music
        // yet. The equalizer, curve and TTS item are deep-copied, while mMusic is not copied and
        // is built lazily by getMusic.
        if (soundInfo.mMusic != null) {
            // getMixFactorPoints also overwrites the source's mMixFactorPoints with the list from
            // its Music before returning fresh point objects.
            setMixFactorPoints(soundInfo.getMixFactorPoints());
        } else if (soundInfo.mMixFactorPoints != null) {
            ArrayList<Music.MixFactorPoint> points = new ArrayList<>();
            for (Music.MixFactorPoint point : soundInfo.mMixFactorPoints) {
                points.add(new Music.MixFactorPoint(point.time, point.factor));
            }
            setMixFactorPoints(points);
        }
        mIdentifier = soundInfo.mIdentifier;
        mInternalPath = soundInfo.mInternalPath;
        mThemeId = soundInfo.mThemeId;
        if (soundInfo.mTTSItem != null)
            mTTSItem = soundInfo.mTTSItem.copy();
    }

    /**
     * Builds a clip from a recording: the whole recorded span is played, so a recording from 2000
     * to 7000 gives trim 0 to 5000, and the name is the id as text.
     */
    public SoundInfo(AudioInfo audioInfo) {
        id = audioInfo.getId();
        mPath = audioInfo.getPath();
        mStart = audioInfo.getStartRecordTime();
        mEnd = audioInfo.getEndRecordTime();
        mMixFactor = audioInfo.getFactor();
        mName = String.valueOf(audioInfo.getId());
        mMusicFilterType = audioInfo.getAudio().getMusicFilter();
        mPitch = audioInfo.getAudio().getPitch();
        mTrimStart = 0;
        mTrimEnd = mEnd - mStart;
        mMode = 34;
    }

    public SoundInfo copy() {
        return new SoundInfo(this);
    }

    /**
     * 获取声音片段插入起始时刻
     */
    public int getStart() {
        return mStart;
    }

    /**
     * 获取声音片段插入结束时刻
     */
    public int getEnd() {
        return mEnd;
    }

    /**
     * @return 获取声音片段的截取起始时刻
     */
    public int getTrimStart() {
        return mTrimStart;
    }

    /**
     * @return 获取声音片段的截取结束时刻
     */
    public int getTrimEnd() {
        return mTrimEnd;
    }

    public void setStart(int start) {
        setLineTime(start, mEnd);
    }

    public void setEnd(int end) {
        setLineTime(mStart, end);
    }

    /**
     * @return 获取声音片段的显示名称
     */
    public String getName() {
        // Falls back to the last path segment only when the name is empty; "/a/b.mp3" gives
        // "b.mp3", while a path with no slash or with its only slash at index 0 returns the empty
        // name itself.
        if (TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mPath)) {
            int index = mPath.lastIndexOf("/");
            if (index > 0)
                return mPath.substring(index + 1);
        }
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * @return 获取声音文件路径
     */
    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    /**
     * 获取混音因子
     */
    public int getMixFactor() {
        return mMixFactor;
    }

    /**
     * 获取声音片段在当前轨道中的索引值
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param start 片段插入时刻
     * @param end   片段结束时刻
     *              <p>用于界面上拖拽片段的时候、或者点击分割按钮之后, 调整时间轴信息。
     */
    public void setLineTime(int start, int end) {
        // Without a Music the new range is only stored; getMusic applies it when the Music is
        // built.
        this.mStart = start;
        this.mEnd = end;
        if (mMusic != null) {
            mMusic.setTimelineRange(Utils.intMillisToSeconds(getStart()), Utils.intMillisToSeconds(getEnd()));
        }
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    /**
     * 所有的变速都需要调用该方法, 统一 变速部分的流程
     *
     * @param holdPitch 保存音调
     */
    public void setSpeed(float speed, boolean holdPitch) {
        mSpeed = speed;
        mHoldPitch = holdPitch;
        // The timeline length is the trimmed source length divided by speed, e.g. trim 0 to 10000
        // at speed 2 with start 5000 gives end 10000; speed 0 makes the float infinite and the
        // cast yields Integer.MAX_VALUE.
        mEnd = (int) ((mTrimEnd - mTrimStart) / mSpeed + mStart);
        if (mMusic != null) {
            mMusic.setSpeed(speed, holdPitch);
            // Re-sends the recomputed range to the Music; when no Music exists, mEnd is still
            // updated above and applied later by getMusic.
            setLineTime(mStart, mEnd);
        }
    }


    /**
     * 获取片段裁剪的音频时长
     */
    public float getDuration() {
        // Builds the Music if needed; returns 0 when getMusic gives null because the file at the
        // path does not exist.
        Music music = mMusic;
        if (music == null) {
            music = getMusic();
            if (null == music) return 0f;
        }
        return music.getDuration();
    }

    /**
     * 非变速的持续时长
     */
    public float getDurationNoneSpeed() {
        // Trim length in seconds; when it is zero or negative, for example both trim values still
        // 0, the intrinsic duration of the Music is used instead.
        float duration = (mTrimEnd - mTrimStart) / 1000f;
        if (Float.isNaN(duration) || duration <= 0) {
            return getIntrinsicDuration();
        }
        return duration;
    }

    public float getIntrinsicDuration() {
        return mMusic.getIntrinsicDuration();
    }

    /**
     * @param pitch       音调的偏移，范围暂定 [0,1)
     * @param filterTyper 音乐滤镜
     */
    public void setMusicFilterType(MusicFilterType filterTyper, float pitch) {
        mMusicFilterType = filterTyper;
        mPitch = pitch;
        if (mMusic != null) {
            mMusic.setMusicFilter(filterTyper, pitch);
        }
    }

    public void setMusicFilterType(MusicFilterType filterType) {
        mMusicFilterType = filterType;
        if (mMusic != null) {
            mMusic.setMusicFilter(filterType);
        }
    }

    public MusicFilterType getMusicFilterType() {
        return mMusicFilterType;
    }

    public float getPitch() {
        return mPitch;
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
        if (mMusic != null) {
            mMusic.setMusicFilter(mMusicFilterType, pitch);
        }
    }

    /**
     * @param ns [0,4] 级别
     */
    public void setMusicNsLevel(int ns) {
        mMusicNsLevel = ns;
        // Clamps to 0..4 before storing and forwarding, so 7 becomes 4 and -2 becomes 0.
        if (ns < 0) {
            mMusicNsLevel = 0;
        } else if (ns > 4) {
            mMusicNsLevel = 4;
        }
        if (mMusic != null) {
            mMusic.setMusicNsLevel(mMusicNsLevel);
        }
    }

    public int getMusicNsLevel() {
        return mMusicNsLevel;
    }

    /**
     * 是否保持音调
     */
    public boolean isHoldPitch() {
        return mHoldPitch;
    }

    public void setMixFactor(int mixFactor) {
        mMixFactor = mixFactor;
        if (mMusic != null) {
            mMusic.setMixFactor(mixFactor);
        }
    }

    /**
     * 设置音频段长度的起始和结束时间，单位毫秒
     */
    public void setTrimTime(int trimStart, int trimEnd) {
        // Both arguments are timeline times: the shift from the clip start is added to the current
        // trim start, so the old mTrimStart must be read before it is replaced. With mStart 1000,
        // mTrimStart 500 and speed 1, setTrimTime(3000, 6000) gives trim start 2500.
        mTrimStart = Math.max(0, trimStart - mStart + mTrimStart);
        // The timeline length is scaled back to source length by speed; continuing the example,
        // 2500 + 3000 × 1 gives trim end 5500, and at speed 2 it would be 8500. mStart and mEnd
        // are left unchanged.
        mTrimEnd = (int) (mTrimStart + (trimEnd - trimStart) * mSpeed);
        if (mMusic != null) {
            mMusic.setTimeRange(Utils.intMillisToSeconds(getTrimStart()), Utils.intMillisToSeconds(getTrimEnd()));
            mMusic.setTimelineRange(Utils.intMillisToSeconds(getStart()), Utils.intMillisToSeconds(getEnd()));
        }
    }

    public void setTrimStart(int trimStart) {
        mTrimStart = trimStart;
        if (mMusic != null) {
            mMusic.setTimeRange(Utils.intMillisToSeconds(getTrimStart()), Utils.intMillisToSeconds(getTrimEnd()));
        }
    }

    public void setTrimEnd(int trimEnd) {
        mTrimEnd = trimEnd;
        if (mMusic != null) {
            mMusic.setTimeRange(Utils.intMillisToSeconds(getTrimStart()), Utils.intMillisToSeconds(getTrimEnd()));
        }
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * 设置等级，用于tab页显示，分属不同轨道
     */
    public void setLevel(int level) {
        mLevel = level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only clears the cached reference; the next getMusic builds a new Music from the path.
     */
    public void recycle() {
        if (mMusic != null) {
            mMusic = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is positional: the constructor taking a Parcel must read these fields
        // in exactly this order and with the same types, or every following field is read wrongly.
        dest.writeInt(this.id);
        dest.writeInt(this.mStart);
        dest.writeInt(this.mEnd);
        dest.writeParcelable(this.mMusic, flags);
        dest.writeInt(this.mTrimStart);
        dest.writeInt(this.mTrimEnd);
        dest.writeString(this.mName);
        dest.writeString(this.mPath);
        dest.writeInt(this.mMixFactor);
        dest.writeInt(this.mLevel);
        dest.writeFloat(this.mSpeed);
        dest.writeByte((byte) (this.mHoldPitch ? 1 : 0));
        dest.writeParcelable(this.mCurveInfo, flags);
        dest.writeFloat(this.mAudioFadeIn);
        dest.writeFloat(this.mAudioFadeOut);
        dest.writeInt(this.mMode);
        dest.writeFloat(this.mPitch);
        dest.writeInt(this.mMusicNsLevel);
        dest.writeInt(this.mSerialNumber);
        dest.writeTypedList(this.mMixFactorPoints);
        dest.writeString(this.videoMaterialId);
        dest.writeString(this.mIdentifier);
        dest.writeParcelable(this.mEqualizer, flags);
        dest.writeParcelable(this.mTTSItem, flags);
        dest.writeByte((byte)(this.mIsAutoPlanting ? 1 : 0));
        dest.writeFloat(this.mBeat);
        dest.writeString(this.mInternalPath);
        dest.writeInt(this.mThemeId);
    }

    /**
     * The time lists and wave points are not in the parcel, so they keep the empty lists from the
     * field initializers.
     */
    public SoundInfo(Parcel in) {
        this.id = in.readInt();
        this.mStart = in.readInt();
        this.mEnd = in.readInt();
        this.mMusic = in.readParcelable(Music.class.getClassLoader());
        this.mTrimStart = in.readInt();
        this.mTrimEnd = in.readInt();
        this.mName = in.readString();
        this.mPath = in.readString();
        this.mMixFactor = in.readInt();
        this.mLevel = in.readInt();
        this.mSpeed = in.readFloat();
        this.mHoldPitch = in.readByte() != 0;
        this.mCurveInfo = in.readParcelable(CurveInfo.class.getClassLoader());
        this.mAudioFadeIn = in.readFloat();
        this.mAudioFadeOut = in.readFloat();
        this.mMode = in.readInt();
        this.mPitch = in.readFloat();
        this.mMusicNsLevel = in.readInt();
        this.mSerialNumber = in.readInt();
        this.mMixFactorPoints = in.createTypedArrayList(Music.MixFactorPoint.CREATOR);
        this.videoMaterialId = in.readString();
        this.mIdentifier = in.readString();
        this.mEqualizer = in.readParcelable(Equalizer.class.getClassLoader());
        this.mTTSItem = in.readParcelable(TTSItem.class.getClassLoader());
        this.mIsAutoPlanting = in.readByte() != 0;
        this.mBeat = in.readFloat();
        this.mInternalPath = in.readString();
        this.mThemeId = in.readInt();
    }

    public static final Creator<SoundInfo> CREATOR = new Creator<SoundInfo>() {
        @Override
        public SoundInfo createFromParcel(Parcel source) {
            return new SoundInfo(source);
        }

        @Override
        public SoundInfo[] newArray(int size) {
            return new SoundInfo[size];
        }
    };

    public Music getMusic() {
        // A cached Music built for another path is discarded, so setPath alone is enough to switch
        // files on the next call.
        if (mMusic != null && !TextUtils.equals(getPath(), mMusic.getMusicPath())) {
            recycle();
        }
        if (mMusic == null) {
            // Returns null without creating anything when the file is missing; callers of getMusic
            // must handle null.
            if (!FileUtils.isExist(getPath())) {
                return null;
            }
            mMusic = BaseVirtual.createMusic(getPath());
            mMusic.setMixFactor(getMixFactor());
            mMusic.setSpeed(mSpeed, mHoldPitch);
            if (mCurveInfo != null) { //曲线变速
                // Applied after the constant speed, so when a curve is present it takes over from
                // the plain speed set just above.
                mMusic.setSpeed(mCurveInfo.getSpeedPoint());
            }
            mMusic.setMusicFilter(mMusicFilterType, mPitch);
            mMusic.setFadeInOut(mAudioFadeIn, mAudioFadeOut);
            mMusic.setMusicNsLevel(mMusicNsLevel);
            mMusic.setMixFactorPoints(mMixFactorPoints);
            if (mEqualizer != null) {
                // Goes through setEqualizer so the sample and gain arrays reach the new Music the
                // same way as for a later change.
                setEqualizer(mEqualizer);
            }
        }
        // Trim and timeline ranges are re-sent on every call, not only on creation, so the Music
        // always reflects the current fields.
        mMusic.setTimeRange(Utils.intMillisToSeconds(getTrimStart()), Utils.intMillisToSeconds(getTrimEnd()));
        mMusic.setTimelineRange(Utils.intMillisToSeconds(getStart()), Utils.intMillisToSeconds(getEnd()));
        return mMusic;
    }

    public void setMusic(Music music) {
        mMusic = music;
    }

    /**
     * Shifts the whole clip on the timeline, e.g. 1000..4000 with offset -500 becomes 500..3500;
     * trim values are unchanged.
     */
    public void offset(int offset) {
        mStart += offset;
        mEnd += offset;
        setLineTime(mStart, mEnd);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * @param fadeIn  float, 单位s
     */
    public void setAudioFadeIn(float fadeIn) {
        mAudioFadeIn = fadeIn;
        if (mMusic != null) {
            mMusic.setFadeInOut(mAudioFadeIn, mAudioFadeOut);
        }
    }

    public void setAudioFadeOut(float fadeOut) {
        mAudioFadeOut = fadeOut;
        if (mMusic != null) {
            mMusic.setFadeInOut(mAudioFadeIn, mAudioFadeOut);
        }
    }

    public float getAudioFadeIn() {
        return mAudioFadeIn;
    }

    public float getAudioFadeOut() {
        return mAudioFadeOut;
    }

    /**
     * Copies the given values rather than keeping the caller's list; null or empty input leaves
     * the wave points empty.
     */
    public void setWavePoints(ArrayList<Float> data) {
        if (mWavePoints == null) {
            mWavePoints = new ArrayList<>();
        } else {
            mWavePoints.clear();
        }
        if (data != null && data.size() > 0) {
            mWavePoints.addAll(data);
        }
    }

    public ArrayList<Float> getWavePoints() {
        if (mWavePoints == null) {
            mWavePoints = new ArrayList<>();
        }
        return mWavePoints;
    }

    /**
     * Same timeline recomputation as the two-argument overload, keeping the current hold-pitch
     * setting.
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
        mEnd = (int) ((mTrimEnd - mTrimStart) / mSpeed + mStart);
        if (mMusic != null) {
            mMusic.setSpeed(speed, mHoldPitch);
            setLineTime(mStart, mEnd);
        }
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Passing null removes the curve from the Music; mEnd is not recalculated here, only re-sent
     * to the Music.
     */
    public void setCurveInfo(CurveInfo curveInfo) {
        mCurveInfo = curveInfo;
        if (mMusic == null)
            return;
        if (curveInfo == null) {
            mMusic.setSpeed(null);
        } else {
            mMusic.setSpeed(mCurveInfo.getSpeedPoint());
        }
        setLineTime(mStart, mEnd);
    }

    public CurveInfo getCurveInfo() {
        return mCurveInfo;
    }

    public String getInternalPath() {
        return mInternalPath;
    }

    public void setInternalPath(final String internalPath) {
        mInternalPath = internalPath;
    }

    public void setSerialNumber(int serialNumber) {
        mSerialNumber = serialNumber;
    }

    public int getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Stores the caller's list itself, not a copy, and hands it to the Music if one exists.
     */
    public void setMixFactorPoints(List<Music.MixFactorPoint> list) {
        mMixFactorPoints = list;
        if (mMusic != null) {
            mMusic.setMixFactorPoints(mMixFactorPoints);
        }
    }

    public List<Music.MixFactorPoint> getMixFactorPoints() {
        // Returns null rather than the stored list while no Music exists.
        if (mMusic == null) {
            return null;
        }
        mMixFactorPoints = mMusic.getMixFactorPoints();
        if (mMixFactorPoints != null) {
            // Returns new point objects, so callers can edit them without changing the Music's
            // points.
            ArrayList<Music.MixFactorPoint> points = new ArrayList<>();
            for (Music.MixFactorPoint mixFactorPoint : mMixFactorPoints) {
                points.add(new Music.MixFactorPoint(mixFactorPoint.time, mixFactorPoint.factor));
            }
            return points;
        }
        return null;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(final String identifier) {
        mIdentifier = identifier;
    }

    public Equalizer getEqualizer() {
        return mEqualizer;
    }

    public void setEqualizer(final Equalizer equalizer) {
        mEqualizer = equalizer;
        if (mMusic == null) {
            return;
        }
        if (equalizer == null) {
            // A null equalizer clears both arrays on the Music.
            mMusic.setEQ(null, null);
        } else {
            mMusic.setEQ(equalizer.getSampleEQ(), equalizer.getGainEQ());
        }
    }

    /**
     * 当单轨道文件 --> 工程文件的时候，需要将对应的文件放置到
     * 工程内指定的草稿箱目录下
     *
     * @param draftDir 草稿箱
     * @return 操作是否成功
     */
    public boolean moveToDraft(Context context, final String draftDir) {
        // Fails when the draft directory is missing or no context is given; a path that is empty
        // or already contains the draft directory is left as is and counts as success.
        if (!FileUtils.isExist(draftDir) || context == null) {
            return false;
        }
        if (!TextUtils.isEmpty(mPath) && !mPath.contains(draftDir)) {
            if (!FileUtils.isExist(context, mPath)) {
                return false;
            }
            File old;
            // A content Uri is resolved to a file path when possible; otherwise the raw string is
            // used as a file path.
            if (UriUtils.isUri(mPath)) {
                String path = UriUtils.getLegacyPath(context, Uri.parse(mPath));
                if (path != null) {
                    old = new File(path);
                } else {
                    old = new File(mPath);
                }
            } else {
                old = new File(mPath);
            }
            // The copy keeps the source file name, so a file of the same name already in the draft
            // directory is the target.
            File target = new File(draftDir, old.getName());
            FileUtils.syncCopyFile(old, target, null);
            // Clearing the cached Music makes the next getMusic rebuild from the new draft path.
            mMusic = null;
            mPath = PathUtils.getCanonicalPath(target);
        }

        return true;
    }

    public void updateTTS(TTSItem item) {
        // A null item is ignored and the current TTS data kept; otherwise a copy is stored.
        if (item != null) {
            mTTSItem = item.copy();
        }
    }

    public TTSItem getTTSItem() {
        return mTTSItem;
    }

    /**
     * 设置用户节拍点、自动节拍点和节拍
     */
    public void setTimeList(ArrayList<Float> timeList, ArrayList<Float> autoTime, float beat) {
        // Both lists are cleared and the beat set even when the inputs are null, so null means no
        // points.
        mTimeList.clear();
        mAutoTimeList.clear();
        mBeat = beat;
        if (timeList != null && !timeList.isEmpty()) {
            mTimeList.addAll(timeList);
        }
        if (autoTime != null && !autoTime.isEmpty()) {
            mAutoTimeList.addAll(autoTime);
        }
    }

    public void setAutoTimeList(List<Float> autoTime) {
        mAutoTimeList.clear();
        if (autoTime != null && !autoTime.isEmpty()) {
            mAutoTimeList.addAll(autoTime);
        }
    }

    public void setBeat(final float beat) {
        mBeat = beat;
    }

    public float getBeat() {
        return mBeat;
    }

    public ArrayList<Float> getTimeList() {
        // Returns the live list; changes made by the caller change this clip's points.
        return mTimeList;
    }

    public ArrayList<Float> getAutoTimeList() {
        return mAutoTimeList;
    }

    public boolean isAutoPlanting() {
        return mIsAutoPlanting;
    }

    public void setIsAutoPlanting(boolean isAutoPlanting) {
        mIsAutoPlanting = isAutoPlanting;
    }

    /**
     * 获取节拍点，主要获取可以裁剪的时间范围内的节拍点
     */
    public ArrayList<Float> getBeatList() {
        // A set merges user and automatic points so a time present in both appears once in the
        // result.
        HashSet<Float> hashSet = new HashSet<>();
        final float trimStart = Utils.intMillisToSeconds(mTrimStart);
        final float trimEnd = Utils.intMillisToSeconds(mTrimEnd);
        if (mTimeList != null && !mTimeList.isEmpty()) {
            for (Float time : mTimeList) {
                // Each loop stops at the first time past trimEnd, so the lists are expected in
                // ascending order; if the bounds come out as 1.0 and 5.0, user points 0.5, 2.0,
                // 3.0 and auto points 2.0, 6.0 give 2.0, 3.0.
                if (time < trimStart) {
                    continue;
                }
                if (time > trimEnd) {
                    break;
                }
                hashSet.add(time);
            }
        }
        if (mAutoTimeList != null && !mAutoTimeList.isEmpty()) {
            for (Float time : mAutoTimeList) {
                if (time < trimStart) {
                    continue;
                }
                if (time > trimEnd) {
                    break;
                }
                hashSet.add(time);
            }
        }
        ArrayList<Float> result = new ArrayList<>(hashSet);
        // The set has no order, so the merged result is sorted ascending before returning.
        Collections.sort(result);
        return result;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public int getThemeId() {
        return mThemeId;
    }

    @Override
    public String toString() {
        // Prints the identity hash first so separate instances with equal fields can be told apart
        // in logs.
        return "SoundInfo{ hash =" + hashCode() +
                "，" +
                " id=" + id +
                ", mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mName='" + mName + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mMixFactor=" + mMixFactor +
                ", mLevel=" + mLevel +
                ", mSpeed=" + mSpeed +
                ", mIdentifier='" + mIdentifier + '\'' +
                '}';
    }
}
