/*
 * Models a video clip in the editor on top of ImageObject. Most settings go into native-backed
 * slots through native_setData and native_getLong, several values are packed into shared longs
 * (speed with a pitch bit, fade times and audio type in upper 32 bits, filter type above a
 * noise-suppression byte), and on/off options are stored as flag bits. The speed curve is held on
 * the Java side: its point list and the curve duration derived from it are recomputed by
 * updateSpeedCurveData whenever speed, time range or intrinsic duration change. Changes that need
 * rebuilding push a numeric code into rebuildOpList. Clip rectangles and times live in two
 * parallel native arrays that are also carried through a Parcel.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.i.model.SpeedCurvePointImpl;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoObject extends ImageObject {

    /**
     * Each flag constant occupies its own bit and is passed to appendFlag, removeFlag and
     * existsFlag.
     */
    static final long FLAG_ENABLE_FORCE_SW = 1 << 4; // 强制软解码模式
    static final long FLAG_ENABLE_FORCE_PRELOAD = 1 << 5; // 强制预加载模式
    static final int MO_EXTRA_MIX_FACTOR_FILE = 65545;
    static final int MO_EXTRA_SPEED_CURVE_FILE = 65544;
    /**
     * 帧插值
     */
    private static final long FLAG_ENABLE_FRAME_INTERPOLATION = 1 << 22;

    private static final long FLAG_ENABLE_MUTE_AUDIO = 1 << 2; // 静音输出

    static final long FLAG_ENABLE_HAS_AUDIO = 0x1L << 15; // 视频流自带音频流
    /**
     * Builds through the private no-argument constructor, then lets readFromParcel fill the native
     * state and the clip list.
     */
    public static final Parcelable.Creator<VideoObject> CREATOR = new Parcelable.Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel in) {
            VideoObject obj = new VideoObject();
            obj.readFromParcel(in);
            return obj;
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    // Speeds the curve point list
    private List<SpeedCurvePoint> mSpeedCurvePoints;
    /**
     * Curve-adjusted duration set by updateSpeedCurveData; it is 0 while no curve is set.
     */
    private long mDurationCurveSpeed;

    private VideoObject() {
        super();
    }

    public VideoObject(int duration, int width, int height) {
        super();
        // Goes through the overridden setIntrinsicDuration, which also runs updateSpeedCurveData;
        // with no curve yet, that leaves mDurationCurveSpeed at 0.
        setIntrinsicDuration(duration);
        setWidth(width);
        setHeight(height);
        setMixFactor(100);
        setAudioType(0);
    }

    public VideoObject(String video, int duration, int width, int height,
                       boolean hasAudio) {
        this(duration, width, height);
        // setData
        setMediaFilePath(video);
        // Checked after setMediaFilePath, so the value that call leaves in mMediaPlaceHolderUsing
        // decides; when it is true, hasAudio is ignored and the audio flag is cleared.
        if (mMediaPlaceHolderUsing)
            setHasAudio(false);
        else
            setHasAudio(hasAudio);
    }

    public VideoObject(VideoObject other) {
        super(other);
        if (other.mSpeedCurvePoints != null) {
            // Copies the list, but the SpeedCurvePoint elements are shared with other.
            mSpeedCurvePoints = new ArrayList<>(other.mSpeedCurvePoints);
        }
        mDurationCurveSpeed = other.mDurationCurveSpeed;
    }

    /**
     * 设置降噪类型
     *
     * @param recommendNsLevel
     */
    public void setAudioFilterType(int recommendNsLevel) {
        setAudioFilterType(recommendNsLevel, null);
    }

    /**
     * 设置降噪类型及参数
     *
     * @param audioFilter
     */
    public void setAudioFilterType(int recommendNsLevel, AudioObject.AudioFilterParameter audioFilter) {
        AudioObject.setAudioFilterParameters(this, audioFilter);
        // Packs the filter type above the current noise-suppression byte and keeps that byte: type
        // 3 with level 2 gives 3 << 8 | 2 = 770.
        native_setData(MO_INDEX_AUDIO_FILTER_TYPE, ((long) recommendNsLevel << 8) | getAudioNsLevel());
    }

    public int getAudioFilterType() {
        // Drops the low byte, which holds the noise-suppression level: 770 >> 8 = 3.
        return (int) (native_getLong(MO_INDEX_AUDIO_FILTER_TYPE) >> 8);
    }

    @Override
    public final VideoObject setMediaSourceBytes(byte[] bytes, int offset, int length) {
        // Always throws, so byte-array sources can't be set on a video.
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    public void enablePreloading(boolean enabled) {
        if (enabled) {
            appendFlag(FLAG_ENABLE_FORCE_PRELOAD);
        } else {
            removeFlag(FLAG_ENABLE_FORCE_PRELOAD);
        }
    }

    public boolean preloadingEnabled() {
        return existsFlag(FLAG_ENABLE_FORCE_PRELOAD);
    }

    /**
     * 强制软解码
     *
     * @param enabled
     */
    public void enableForceSW(boolean enabled) {
        if (enabled) {
            appendFlag(FLAG_ENABLE_FORCE_SW);
        } else {
            removeFlag(FLAG_ENABLE_FORCE_SW);
        }
    }

    public boolean forceSWEnabled() {
        return existsFlag(FLAG_ENABLE_FORCE_SW);
    }

    public int getMixFactor() {
        return native_getInteger(MO_INDEX_MIX_FACTOR);
    }

    public void setMixFactor(int mixFactor) {
        native_setData(MO_INDEX_MIX_FACTOR, mixFactor);
    }

    /**
     * 设置混音系数曲线数据
     *
     * @param pointDataArray 曲线数据
     */
    public void setMixFactorPointsData(byte[] pointDataArray) {
        native_setData(MO_EXTRA_MIX_FACTOR_FILE, pointDataArray);
        // Queues rebuild code 9, the same code that setAudioFadeInOut and enableRepeat queue.
        rebuildOpList.add(9L);
    }

    /**
     * 当前素材播放位置
     *
     * @return 解码（播放）时间
     */
    public int getCurrentPosition() {
        return (int) native_getLong(M.MO_EXTRA_INDEX_GET_POSITION);
    }

    /**
     * 当前所在播放位置的实际播放速度
     *
     * @return 播放倍速
     */
    public float getCurrentReplaySpeed() {
        // The native value is in thousandths: 1500 becomes 1.5.
        return native_getLong(M.MO_EXTRA_INDEX_GET_REPLAY_SPEED) / 1000.0f;
    }

    /**
     * 是否启用帧插值
     */
    public boolean frameInterpolationEnabled() {
        return existsFlag(FLAG_ENABLE_FRAME_INTERPOLATION);
    }

    /**
     * 启用或关闭帧插值
     *
     * @param enabled Enabled to set frame Interpolation on edit.
     */
    public VideoObject enableFrameInterpolation(boolean enabled) {
        if (enabled) {
            appendFlag(FLAG_ENABLE_FRAME_INTERPOLATION);
        } else {
            removeFlag(FLAG_ENABLE_FRAME_INTERPOLATION);
        }
        return this;
    }

    /**
     * 设置媒体音频的渐变时间
     *
     * @param inms  淡入时间>=0,<65535
     * @param outms 淡出时间>=0,<65535
     */
    public VideoObject setAudioFadeInOut(int inms, int outms) {
        final long MASK_DWORD = 0x0FFFFFFFFL;
        final int FADE_STOP = 0xFFFF;
        // Each time sits in the upper 32 bits, and the lower 32 bits of the slot are kept; e.g.
        // 500 ms gives (old & 0xFFFFFFFF) | 500L << 32. A value outside 0 to 65534 leaves that
        // side unchanged, yet code 9 is still queued.
        if (inms >= 0 && inms < FADE_STOP) {
            native_setData(MO_INDEX_FADE_IN, (native_getLong(MO_INDEX_FADE_IN) & MASK_DWORD) | ((long) inms << 32));
        }
        if (outms >= 0 && outms < FADE_STOP) {
            native_setData(MO_INDEX_FADE_OUT, (MASK_DWORD & native_getLong(MO_INDEX_FADE_OUT)) | ((long) outms << 32));
        }
        rebuildOpList.add(9L);
        return this;
    }

    /**
     * 启用循环
     *
     * @param enabled [false,true]
     */
    @Override
    public void enableRepeat(boolean enabled) {
        super.enableRepeat(enabled);
        rebuildOpList.add(9L);
    }

    public int getAudioType() {
        // The audio type lives in the upper 32 bits of a slot whose lower 32 bits hold other data.
        return (int) (native_getLong(MO_INDEX_ANGLE_OR_AUDIO_TYPE) >> 32);
    }

    /**
     * 设置音频类型
     *
     * @param audioType 音频类型[0,2]
     */
    public boolean setAudioType(int audioType) {
        if (audioType < 0 || audioType > 2) {
            return false;
        }
        // 音频类型存放在高32位
        final long MASK_DWORD = 0x0FFFFFFFFL;
        // Example: type 2 with a low half of 5 stores (2L << 32) | 5 = 8589934597.
        long value = (long) audioType << 32;
        value = (native_getLong(MO_INDEX_ANGLE_OR_AUDIO_TYPE) & MASK_DWORD) | value;
        native_setData(MO_INDEX_ANGLE_OR_AUDIO_TYPE, value);
        return true;
    }

    /**
     * Empty final override: the call has no effect on a video, and subclasses can't change that.
     */
    @Override
    public final void setDefaultZoomAnimation(boolean enabled) {
    }

    public VideoObject setHasAudio(boolean hasAudio) {
        if (hasAudio) {
            appendFlag(FLAG_ENABLE_HAS_AUDIO);
        } else {
            removeFlag(FLAG_ENABLE_HAS_AUDIO);
        }
        return this;
    }

    public boolean isHasAudio() {
        return existsFlag(FLAG_ENABLE_HAS_AUDIO);
    }

    public void setAudioMute(boolean mute) {
        // Only a real change of the mute state flips the flag and queues rebuild code 2; passing
        // the current value again does nothing.
        if (mute != existsFlag(FLAG_ENABLE_MUTE_AUDIO)) {
            if (mute) {
                appendFlag(FLAG_ENABLE_MUTE_AUDIO);
            } else {
                removeFlag(FLAG_ENABLE_MUTE_AUDIO);
            }
            rebuildOpList.add(2L);
        }
    }

    public boolean isAudioMute() {
        return existsFlag(FLAG_ENABLE_MUTE_AUDIO);
    }

    public byte getAudioNsLevel() {
        // Low byte of the shared filter slot; the filter type sits above it.
        return (byte) (native_getLong(MO_INDEX_AUDIO_FILTER_TYPE) & 0xFFL);
    }

    public boolean setAudioNsLevel(byte level) {
        // Accepts 0 to 4 and rewrites the slot from getAudioFilterType so the filter type
        // survives, e.g. type 3 with level 4 gives 3 << 8 | 4 = 772.
        if (level < 0 || level > 4) {
            return false;
        }
        long moValue = (long) getAudioFilterType() << 8;
        moValue = moValue | (level & 0xFF);
        native_setData(MO_INDEX_AUDIO_FILTER_TYPE, moValue);
        return true;
    }

    public int[] getCadenceTime(float frameRate) {
        return AudioObject.getCadenceTime(this, frameRate);
    }

    @Override
    public boolean setSpeed(float speed) {
        return setSpeed(speed, false);
    }

    public boolean setSpeed(List<SpeedCurvePoint> speedCurvePoints) {
        // The old curve is cleared first, so a rejected list also removes any earlier curve, and
        // the early return still runs updateSpeedCurveData so the curve duration resets to 0. A
        // null or empty list simply clears the curve and returns true.
        mSpeedCurvePoints = null;
        if (speedCurvePoints != null && speedCurvePoints.size() > 0) {
            for (SpeedCurvePoint point : speedCurvePoints) {
                if (point.timeFactor < 0 || point.timeFactor > 1) {
                    updateSpeedCurveData();
                    return false;
                }
            }

            // Stores a copy, so later changes to the caller's list don't reach this object.
            mSpeedCurvePoints = new ArrayList<>(speedCurvePoints);
        }
        updateSpeedCurveData();
        return true;
    }

    /**
     * Gets speed curve points.
     *
     * @return the speed curve points
     */
    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        // java自行维护速度曲线点集合
        if (mSpeedCurvePoints != null) {
            // Returns a fresh list on each call, empty when no curve is set, so callers can't
            // reorder or resize the stored list.
            return new ArrayList<>(mSpeedCurvePoints);
        }
        return new ArrayList<>();
    }

    @Override
    public int getDuration(boolean loop) {
        // When looping is requested or no curve is set, the base duration is used; otherwise the
        // curve duration from updateSpeedCurveData is returned, truncated to int.
        if (loop || mSpeedCurvePoints == null || mSpeedCurvePoints.isEmpty()) {
            return super.getDuration(loop);
        }
        return (int) mDurationCurveSpeed;
    }

    private void updateSpeedCurveData() {
        final long oldCurveDuration = mDurationCurveSpeed;
        final long[] mediaTime = new long[]{0};
        // With no curve, nothing is sent to native code; only the Java-side duration drops to 0.
        if (mSpeedCurvePoints == null || mSpeedCurvePoints.size() <= 0) {
            mDurationCurveSpeed = 0;
        } else {
            // getDuration(true) bypasses the curve branch, so the curve is always mapped over the
            // base duration rather than over its own earlier result. mediaTime is a one-element
            // holder whose first entry is read back after the call as the new curve duration.
            native_setData(MO_EXTRA_SPEED_CURVE_FILE,
                    SpeedCurvePointImpl.getDurationAndData(mSpeedCurvePoints, getDuration(true), mediaTime, false));
            mDurationCurveSpeed = mediaTime[0];
        }
        // Rebuild code 4 is queued only when the curve duration actually changed.
        if (oldCurveDuration != mDurationCurveSpeed) {
            rebuildOpList.add(4L);
        }
    }

    /**
     * 获取指定媒体时间在速度曲线的对应时间
     *
     * @param sourceTime 媒体时间
     * @param looped     循环标记
     * @return 对应的播放时间，无结果时为媒体时间
     */
    public int getMediaCurvePlayTime(int sourceTime, boolean looped) {
        // A null feature result falls back to sourceTime; any other result is cast to Long.
        Object id = native_applyFeature(M.MO_EXTRA_INDEX_VIDEO_GET_CURVE_PLAY_TIME, sourceTime, looped ? 1L : 0L, null);
        if (id != null) {
            return ((Long) id).intValue();
        }
        return sourceTime;
    }

    @Override
    public boolean setTimeRange(int startTime, int endTime) {
        // The finally block recomputes the curve even when super returns false or throws, so the
        // curve duration follows getDuration(true) after any range change.
        try {
            return super.setTimeRange(startTime, endTime);
        } finally {
            updateSpeedCurveData();
        }
    }

    /**
     * @param intrinsicDuration intrinsic duration.
     */
    @Override
    public void setIntrinsicDuration(int intrinsicDuration) {
        super.setIntrinsicDuration(intrinsicDuration);
        updateSpeedCurveData();
    }

    /**
     * 设置播放速度
     *
     * @param speed       speed值(0.1 <= speed <= 100)
     * @param maintainPit 变速是否保持音调不变
     * @return false表示速度超出范围
     */
    public boolean setSpeed(float speed, boolean maintainPit) {
        // The negated range test also rejects NaN; the accepted range is 0.1 to 100.
        if (!(speed >= 0.1 && speed <= 100.0F)) {
            return false;
        }
        final float old = getSpeed();
        final boolean hadCurve = mSpeedCurvePoints != null && !mSpeedCurvePoints.isEmpty();
        boolean oldPit = (native_getLong(MO_INDEX_SPEED) >> 16 & 1L) == 1L;
        // Bit 16 holds the pitch flag and the low 16 bits hold speed times 100, truncated: 1.5
        // with pitch kept gives 1 << 16 | 150 = 65686, and 100 gives 10000, which fits.
        long data = (maintainPit ? 1L : 0L) << 16 | (int) (100 * speed) & 0x0FFFF;
        native_setData(MO_INDEX_SPEED, data);
        // A constant speed replaces any curve; rebuild code 4 is queued when the speed or pitch
        // changed or a curve was dropped.
        mSpeedCurvePoints = null;
        mDurationCurveSpeed = 0L;
        if (old != speed || oldPit != maintainPit || hadCurve) {
            rebuildOpList.add(4L);
        }
        return true;
    }

    public void addClipTime(Rect rect, int clipTime) {
        // The rect goes into array 0 and the time into array 1, both at index -1 as readFromParcel
        // does; entry i of one array pairs with entry i of the other.
        native_setArrayData(0, -1, rectToLong(rect));
        native_setArrayData(1, -1, clipTime);
    }

    @Override
    public int getMediaObjectType() {
        return 3;
    }

    public ClipPoint getClipTime(int index) {
        final long data = native_getArrayData(0, index);
        final Rect rect = longToRect(data);
        // Converted to RectF for ClipPoint; the time is narrowed from the stored long to int.
        final RectF rectF = new RectF(rect);
        return new ClipPoint(rectF, (int) native_getArrayData(1, index));
    }

    public boolean removeAllClipTimeList() {
        // Both arrays are cleared even if the first call fails; the result is true only when both
        // calls return a non-negative value.
        boolean isSuccess = native_removeArrayData(0) >= 0;
        isSuccess &= native_removeArrayData(1) >= 0;
        return isSuccess;
    }

    public int getClipListSize() {
        return native_getArrayDataSize(0);
    }

    @Override
    public Rect getValidClipRectangleStart() {
        Rect rect = getClipRectangleStart();
        // When the start rectangle is empty, the first clip point's rectangle is rounded into it.
        if (rect.isEmpty() && getClipListSize() > 0) {
            getClipTime(0).rectClip.round(rect);
        }
        return rect;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Next Parcel Data size.
        final int size = getClipListSize();
        // Parcel size.
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            final long rect = native_getArrayData(0, i);
            final long time = native_getArrayData(1, i);
            dest.writeLong(rect);
            dest.writeLong(time);
        }
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Parcel size.
        final int size = source.readInt();
        // Reads back the pairs written by writeToParcel and stores each through the same -1 index
        // that addClipTime uses.
        for (int i = 0; i < size; i++) {
            // Set Rect.
            native_setArrayData(0, -1, source.readLong());
            // Set Time.
            native_setArrayData(1, -1, source.readLong());
        }
    }

    @Override
    public String toString() {
        // Adds the speed with three decimals and the mix factor to the base description, formatted
        // with the default locale.
        return String.format(Locale.getDefault(),
                "%s,speed(%.3f),factor(%d)", super.toString()
                , getSpeed(), getMixFactor());
    }

    @Override
    public M clone() {
        // The copy goes through VideoObject(other), which also copies the Java-side speed curve
        // list and curve duration.
        return new VideoObject(this);
    }

    /**
     * 裁剪区域及对应的时间点
     */
    public static class ClipPoint implements Parcelable {
        public final static Parcelable.Creator<ClipPoint> CREATOR = new Parcelable.Creator<ClipPoint>() {
            @Override
            public ClipPoint createFromParcel(Parcel source) {
                return new ClipPoint(source);
            }

            @Override
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };
        public final int clipTime;
        public final RectF rectClip;

        public ClipPoint(RectF rect, int time) {
            rectClip = rect;
            clipTime = time;
        }

        public ClipPoint(Parcel in) {
            // Reads in the same order writeToParcel writes: rectangle first, then time.
            rectClip = in.readParcelable(Rect.class.getClassLoader());
            clipTime = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(rectClip, flags);
            dest.writeInt(clipTime);
        }
    }
}
