/*
 * Describes one timed effect: a filter id or filter config, a timeline range, a duration and
 * speed, uniform parameters, key frames, a tag and an optional picture-in-picture media object. It
 * moves across Android Parcels and is turned into editor filter parameters by build. The Parcel
 * layout starts with a marker string and a version number, then holds the newer fields first. A
 * payload without the marker is read as the older layout, which has only the effect type, the
 * start time and the end time. copy and copyValue deep-copy the filter config, the uniform
 * parameters and the key frames. The data object, the tag and the media object are shared by
 * reference. The object stored by bindInternalObject is never parcelled; getInsertAtImp reads
 * through it only when it is an EffectResource.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.EffectApplyRange;
import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.TimedParamSource;
import com.alvaza.utils.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 效果描述结构.
 */
@Keep
public class EffectInfo implements android.os.Parcelable, EffectResourceStore,
        Pip, TimedParamSource {
    /**
     * Marks that no filter id is set. It is the default of mFilterId, and isValid compares against
     * it.
     */
    public static final int Unknown = -1;
    /**
     * Written first by writeToParcel. When the Parcel constructor finds it, the reader takes the
     * versioned layout; otherwise it rewinds and reads the older one.
     */
    private static final String VER_TAG = "181229EffectInfo";
    /**
     * Current layout version. Each "tmpVer >= n" branch in the Parcel constructor reads the fields
     * added at version n, so raising this means adding a branch in matching write order.
     */
    private static final int ver = 8;
    /**
     * The three markers are written just before mTag to say which reader restores it. TAG_OTHER
     * means no tag bytes follow, so the tag reads back as null.
     */
    private final static int TAG_PARCEL = -200;
    private final static int TAG_SERIALIZABLE = -201;
    private final static int TAG_OTHER = -202;
    @EffectApplyRange
    private int nApplyRange = 1;
    /**
     * Still written at the very end of the Parcel as an enum ordinal, so it must stay non-null for
     * writeToParcel.
     */
    @Deprecated
    private EffectType mEffectType = EffectType.NONE;
    private int mFilterId = Unknown;
    private float mDuration = 0.0f;
    private float mStartTime = 0.0f;
    /**
     * Default end of the timeline range. build converts start and end to milliseconds with
     * MiscUtils.s2ms.
     */
    private float mEndTime = 3.0f;
    private Object mObject;
    private Object mTag;
    private MediaObject mPIPMediaobject;
    private ArrayList<UniformParam> mUniformParamList = new ArrayList<>();
    /**
     * Transient and also left out of writeToParcel, so a parcelled or serialized copy arrives
     * unbound.
     */
    private transient Object mBind;
    private VisualFilterConfig mFilterConfig;
    private float mSpeed = 1.0f;
    /**
     * Kept non-null by setKeyFrames and copyValue. It can become null only through a Parcel read.
     */
    private List<EffectKeyFrame> mKeyFrames = new ArrayList<>();
    private boolean mKeepLastFrame = false;
    private boolean mOnce;
    public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }

        @Override
        public EffectInfo createFromParcel(Parcel source) {
            return new EffectInfo(source);
        }
    };

    @Deprecated
    public EffectInfo(EffectType effectType) {
        this.mEffectType = effectType;
    }

    /**
     * 添加滤镜，需要在创建视频编辑或者在编辑中.
     *
     * @param filterId 滤镜类型id
     */
    public EffectInfo(int filterId) {
        setFilterId(filterId);
    }

    /**
     * 添加滤镜，需要在创建视频编辑或者在编辑中.
     *
     * @param config 滤镜类型
     */
    public EffectInfo(VisualFilterConfig config) {
        setFilterConfig(config);
    }

    /**
     * 创建滤镜描述结构
     */
    public EffectInfo() {

    }

    /**
     * Saves the read position so the marker check below can be undone for payloads that lack it.
     */
    public EffectInfo(Parcel in) {
        int position = in.dataPosition();
        // For an older payload the first bytes are not the marker string. The position is restored
        // so those bytes are read as the effect type ordinal at the bottom.
        if (VER_TAG.equals(in.readString())) {
            int tmpVer = in.readInt();
            // The branches run from the newest version to the oldest because writeToParcel writes
            // fields in that order. Example: a version 6 payload skips the flag bytes and key
            // frames, then reads the hash, speed, params and every older field.
            if (tmpVer >= 8) {
                mOnce = in.readByte() == 1;
                mKeepLastFrame = in.readByte() == 1;
            }
            if (tmpVer >= 7) {
                mKeyFrames = in.createTypedArrayList(EffectKeyFrame.CREATOR);
            }
            if (tmpVer >= 6) {
                // hash code written by writeToParcel, not used
                in.readInt();
                mSpeed = in.readFloat();
                mUniformParamList = in.createTypedArrayList(UniformParam.CREATOR);
            }

            if (tmpVer >= 5) {
                mDuration = in.readFloat();
            }
            if (tmpVer >= 4) {
                mPIPMediaobject = in.readParcelable(MediaObject.class.getClassLoader());
            }
            if (tmpVer >= 3) {
                nApplyRange = in.readInt();
            }

            if (tmpVer >= 2) {
                mFilterConfig = (VisualFilterConfig) in.readValue(VisualFilterConfig.class
                        .getClassLoader());
            }

            mFilterId = in.readInt();

            // Picks the tag reader from the marker written by writeToParcel. Any other value,
            // including TAG_OTHER, leaves the tag null.
            int tag = in.readInt();
            if (tag == TAG_PARCEL) {
                mTag = in.readParcelable(getClass().getClassLoader());
            } else if (tag == TAG_SERIALIZABLE) {
                mTag = in.readSerializable();
            } else {
                mTag = null;
            }
        } else {
            in.setDataPosition(position);
        }
        // Read in both layouts. The int is used as an index into EffectType.values(), so the enum
        // order must not change.
        mEffectType = EffectType.values()[in.readInt()];
        mStartTime = in.readFloat();
        mEndTime = in.readFloat();
    }

    /**
     * Replaces the key frames with the given list
     */
    public void setKeyFrames(List<EffectKeyFrame> list) {
        // Refills the existing list instead of keeping the caller's list, so later changes to the
        // argument do not reach this effect. A null or empty argument leaves an empty list.
        if (mKeyFrames != null) {
            mKeyFrames.clear();
        } else {
            mKeyFrames = new ArrayList<>();
        }
        if (list != null && list.size() > 0) {
            mKeyFrames.addAll(list);
        }
    }

    /**
     * Returns a copy of the key frame list
     */
    public ArrayList<EffectKeyFrame> getKeyFrames() {
        // The copy is shallow: the frames themselves are shared with this effect.
        if (mKeyFrames != null) {
            return new ArrayList<>(mKeyFrames);
        }
        return null;
    }


    /**
     * Binds the internal object
     */
    public void bindInternalObject(Object obj) {
        mBind = obj;
    }

    /**
     * @hide
     */
    public VisualM.FilterParameters build() {
        // Durations are in seconds and become milliseconds. Example: mDuration 2 with mSpeed 0.5
        // gives setDuration(1000). A zero or negative duration leaves the filter's duration
        // untouched. Each uniform parameter then writes itself into the same filter.
        VisualM.FilterParameters filter = new VisualM.FilterParameters();
        filter.filterType = getFilterId();
        if (mDuration > 0) {
            filter.setDuration((int) (mDuration * mSpeed * 1000));
        }
        float startTime = getStartTime();
        float endTime = getEndTime();
        filter.setTimelineRange(MiscUtils.s2ms(startTime), MiscUtils.s2ms(endTime));

        if (mUniformParamList != null && !mUniformParamList.isEmpty()) {
            for (UniformParam param : mUniformParamList) {
                param.build(filter);
            }
        }
        return filter;
    }

    /**
     * 创建新的实例
     */
    public EffectInfo copy() {
        EffectInfo copy = new EffectInfo();
        copy.copyValue(this);
        return copy;
    }

    /**
     * 复制数据
     */
    public void copyValue(EffectInfo src) {
        // A null source leaves this object unchanged.
        if (null == src)
            return;
        // 复制
        nApplyRange = src.nApplyRange;
        // When the source has no filter config, this object keeps its current one.
        if (src.getFilterConfig() != null) {
            mFilterConfig = src.getFilterConfig().copy();
        }
        setFilterId(src.getFilterId());

        setDuration(src.getDuration());
        setTimelineRange(src.getStartTime(), src.getEndTime());
        setEffectType(src.getEffectType());
        // Data, tag and the media object are shared by reference, not copied.
        setData(src.getData());
        setTag(src.getTag());
        setPIPMediaobject(src.mPIPMediaobject);
        // When the source list is null, this object keeps its current parameter list.
        if (src.mUniformParamList != null) {
            ArrayList<UniformParam> list = new ArrayList<>();
            for (UniformParam param : src.mUniformParamList) {
                list.add(param.copy());
            }
            setUniformParamList(list);
        }
        setSpeed(src.mSpeed);
        // Key frames are copied one by one, so editing the copy's frames does not touch the
        // source. A null source list becomes an empty list.
        if (src.mKeyFrames != null) {
            List<EffectKeyFrame> keyFrames = new ArrayList<>();
            for (EffectKeyFrame keyFrame : src.mKeyFrames) {
                keyFrames.add(keyFrame.copy());
            }
            mKeyFrames = keyFrames;
        } else {
            mKeyFrames = new ArrayList<>();
        }
        setOnce(src.mOnce, src.mKeepLastFrame);
    }

    /**
     * 获取应用滤镜的范围
     */
    public @EffectApplyRange
    int getApplyRange() {
        return nApplyRange;
    }

    /**
     * 设置应用滤镜的范围
     *
     * @param applyRange {@link EffectApplyRange}
     */
    public void setApplyRange(@EffectApplyRange int applyRange) {
        nApplyRange = applyRange;
    }

    /**
     * 获取效果类型
     *
     * @return 效果类型
     * @see EffectType
     */
    public EffectType getEffectType() {
        return mEffectType;
    }

    /**
     * 设置效果类型
     */
    public void setEffectType(EffectType type) {
        mEffectType = type;
    }

    /**
     * 是否有效对象.
     */
    public boolean isValid() {
        // Invalid only when the type is null or NONE, the config is missing or has an id of 0 or
        // less, and no filter id is set. Example: NONE type, no config, mFilterId -1 gives false;
        // setting a config with id 5 makes it true.
        if (mEffectType == null || mEffectType == EffectType.NONE) {
            if ((mFilterConfig == null || mFilterConfig.getId() <= 0)
                    && mFilterId == EffectInfo.Unknown) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取滤镜id
     */
    public int getFilterId() {
        // A filter config, when present, overrides mFilterId, so setFilterId has no visible effect
        // while a config is set.
        if (mFilterConfig != null) {
            return mFilterConfig.getId();
        }
        return mFilterId;
    }

    /**
     * 设置滤镜id
     */
    public void setFilterId(int filterType) {
        mFilterId = filterType;
    }

    /**
     * 获取vecore自定义滤镜配置
     */
    public VisualFilterConfig getFilterConfig() {
        return mFilterConfig;
    }

    /**
     * 设置vecore自定义滤镜
     */
    public EffectInfo setFilterConfig(VisualFilterConfig config) {
        this.mFilterConfig = config;
        return this;
    }

    /**
     * 设置 滤镜时间
     */
    @Deprecated
    public EffectInfo setTimeRange(float startTime, float endTime) {
        return setTimelineRange(startTime, endTime);
    }

    /**
     * 设置滤镜时间相对于时间轴的时间区域
     */
    public EffectInfo setTimelineRange(float startTime, float endTime) {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        return this;
    }

    /**
     * 获取滤镜对象
     */
    @Override
    public Object getData() {
        return mObject;
    }

    /**
     * 设置滤镜对象
     */
    @Override
    public void setData(Object object) {
        this.mObject = object;
    }

    /**
     * 获取标签对象
     */
    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public MediaObject getPIPMediaobject() {
        return mPIPMediaobject;
    }

    public void setPIPMediaobject(MediaObject object) {
        mPIPMediaobject = object;
    }

    @Override
    public ArrayList<UniformParam> getUniformParamList() {
        return mUniformParamList;
    }

    public void setUniformParamList(
            ArrayList<UniformParam> uniformParamList) {
        mUniformParamList = uniformParamList;
    }

    public boolean isAdjust() {
        // True when there is at least one uniform parameter or a positive duration.
        return (mUniformParamList != null && mUniformParamList.size() > 0) || mDuration > 0;
    }

    public float getStartTime() {
        return mStartTime;
    }

    public float getEndTime() {
        return mEndTime;
    }

    @Override
    public String toString() {
        return "EffectInfo{" +
                "hash=" + hashCode() +
                ", mFilterId=" + mFilterId +
                ", mDuration=" + mDuration +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", nApplyRange=" + nApplyRange +
                ", mPIPMediaobject=" + mPIPMediaobject +
                ", mUniformParamList=" + mUniformParamList +
                ", mOnce=" + mOnce +
                '}';
    }

    @Override
    public VisualM getInsertAtImp() {
        // Returns null when nothing is bound or the bound object is not an EffectResource.
        if (mBind instanceof EffectResource) {
            return (((EffectResource) mBind).getInsertAtImp());
        }
        return null;
    }

    @Override
    public Object getBindObject() {
        return mBind;
    }

    public int getKey() {
        // hashCode is not overridden here, so the key follows object identity and a copy gets a
        // different key.
        return hashCode();
    }

    public void offset(float timeOffset) {
        // Shifts both ends, then clamps only the start at zero. Example: start 1, end 4, offset -2
        // gives start 0, end 2.
        mStartTime += timeOffset;
        mEndTime += timeOffset;
        mStartTime = Math.max(0, mStartTime);
    }

    /** Length of one run of the effect, in seconds (before speed). */
    public EffectInfo setDuration(float duration) {
        mDuration = duration;
        return this;
    }

    public float getSingleDuration() {
        // Speed is floored at 0.01 so a zero or negative speed still gives a positive length.
        // Example: duration 2, speed 0 gives 0.02.
        return mDuration * Math.max(0.01f, mSpeed);
    }

    @Override
    public float getDuration() {
        return mDuration;
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, including the flag bytes
        // first and the effect type, start and end last.
        dest.writeString(VER_TAG);
        int tmpVer = ver;
        dest.writeInt(tmpVer);
        dest.writeByte(mOnce ? (byte) 1 : (byte) 0);
        dest.writeByte(mKeepLastFrame ? (byte) 1 : (byte) 0);
        dest.writeTypedList(mKeyFrames);
        // Written only to keep the layout. The reader skips this int.
        dest.writeInt(hashCode());
        dest.writeFloat(mSpeed);
        dest.writeTypedList(mUniformParamList);
        dest.writeFloat(mDuration);
        dest.writeParcelable(mPIPMediaobject, flags);
        dest.writeInt(nApplyRange);
        dest.writeValue(mFilterConfig);
        dest.writeInt(mFilterId);
        // Tags that are neither Parcelable nor Serializable are dropped, and a Parcelable test
        // comes before the Serializable one.
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);
        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(TAG_OTHER);
        }
        dest.writeInt(mEffectType.ordinal());
        dest.writeFloat(mStartTime);
        dest.writeFloat(mEndTime);
    }

    public boolean isOnce() {
        return mOnce;
    }

    public boolean isKeepLastFrame() {
        return mKeepLastFrame;
    }

    public void setOnce(boolean once, boolean keepLastFrame) {
        this.mOnce = once;
        this.mKeepLastFrame = keepLastFrame;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }
}
