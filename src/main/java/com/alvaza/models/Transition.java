/*
 * Describes a transition between clips: its type, an optional gray-alpha image path, a filter id
 * used with TRANSITION_CUSTOM_FILTER_ID, a duration defaulting to one second, an arbitrary tag, a
 * string-keyed parameter map and a reverse flag. Most setters return this for chaining. The parcel
 * form starts with a marker string and version, then the filter id and a tag encoded by whether it
 * is Parcelable or Serializable, then title, type ordinal, gray-alpha path and duration. The
 * Parcel constructor also accepts data that lacks the marker.
 */
package com.alvaza.models;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 转场
 */
@Keep
public final class Transition implements Parcelable {
    public static final int Unknown = -1;
    /**
     * Compared against the first string read from a parcel to detect the versioned layout.
     */
    private static final String VER_TAG = "190220Transition";

    private static final int VER = 1;
    /**
     * Markers written before the tag so the reader knows whether a Parcelable, a Serializable or
     * nothing follows.
     */
    private static final int TAG_PARCEL = -200;
    private static final int TAG_SERIALIZABLE = -201;
    private static final int TAG_OTHER = -202;

    private String mTitle;
    private TransitionType mType;
    private String mGrayAlphaPath;
    /**
     * -1 means no filter id; untagged parcel data also leaves this value in place.
     */
    private int nFilterId = -1;
    private float mDuration = 1.0f;
    private Object mTag;
    private HashMap<String, Object> param = new HashMap<>();
    private boolean mIsError = false;
    private boolean mReverse = false;

    /**
     * Builds a new instance from the same title, path, filter id, duration, type and reverse flag;
     * the tag is shared by reference, while the parameter map and error flag start empty and false
     * in the copy.
     */
    public Transition copy() {
        Transition copy = new Transition(mType);
        copy.setTitle(mTitle);
        copy.setGrayAlphaPath(mGrayAlphaPath);
        copy.setFilterId(nFilterId);
        copy.setDuration(mDuration);
        copy.setTag(mTag);
        copy.setType(mType);
        copy.setReverse(isReverse());
        return copy;

    }


    /**
     * 默认时长1s
     *
     * @param type 转场类型
     */
    public Transition(TransitionType type) {
        mType = type;
    }

    /**
     * 默认时长1s
     *
     * @param graph_alpha
     */
    public Transition(TransitionType type, String graph_alpha) {
        mType = type;

        mGrayAlphaPath = graph_alpha;
    }

    /**
     * 时长1s
     *
     * @param filterId 转场滤镜ID
     */
    public Transition(int filterId) {
        nFilterId = filterId;
        mType = TransitionType.TRANSITION_CUSTOM_FILTER_ID;
    }


    /**
     * 转场灰度透明图
     *
     * @param path 路径
     */
    public Transition setGrayAlphaPath(String path) {
        mGrayAlphaPath = path;
        return this;
    }

    /**
     * 获取转场灰度透明图
     */
    public String getGrayAlphaPath() {
        return mGrayAlphaPath;
    }


    /**
     * 设置转场名字
     *
     * @param title 转场名
     */
    public Transition setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    /**
     * 获取转场名字
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * <p>
     * 配置过滤器
     *
     * @param filterId 过滤器id
     */
    public void setFilterId(int filterId) {
        this.nFilterId = filterId;
    }

    /**
     * 获取转场滤镜id
     */
    public int getFilterId() {
        return nFilterId;
    }

    /**
     * 存储任意类型数据
     *
     * @param tag the tag data
     */
    public void setTag(Object tag) {
        this.mTag = tag;
    }

    /**
     * 获取存储的任意数据
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * <p>
     * 设置转场类型
     *
     * @param type 转场类型
     */
    public Transition setType(TransitionType type) {
        this.mType = type;
        return this;
    }

    /**
     * 获取转场类型
     */
    public TransitionType getType() {
        return mType;
    }

    /**
     * @return 设置转场时长
     */
    public Transition setDuration(float duration) {
        // No range check: zero or negative durations are stored as given.
        this.mDuration = duration;

        return this;

    }

    /**
     * 获取过度时长,如果没有设置,默认为1s
     */
    public float getDuration() {
        return mDuration;
    }

    /**
     * 是否反向
     */
    public boolean isReverse() {
        return mReverse;
    }

    /**
     * <p>
     * 设置转场反向
     * 默认为false
     *
     * @param reverse true 反向
     * @return 修改后的{@link Transition}实例
     */
    public Transition setReverse(boolean reverse) {
        this.mReverse = reverse;
        return this;
    }

    /**
     * Each put stores the boxed value in the shared map, replacing any earlier value under that
     * key whatever its type.
     */
    public Transition put(String key, int value) {
        param.put(key, value);
        return this;
    }

    public Transition put(String key, float value) {
        param.put(key, value);
        return this;
    }

    public Transition put(String key, PointF value) {
        param.put(key, value);
        return this;
    }

    public Transition put(String key, RectF value) {
        param.put(key, value);
        return this;
    }

    public Transition put(String key, Point value) {
        param.put(key, value);
        return this;
    }

    public Transition put(String key, Rect value) {
        param.put(key, value);
        return this;
    }

    /**
     * @param key key
     */
    public void remove(String key) {
        // Null or empty keys are ignored.
        if (!TextUtils.isEmpty(key))
            param.remove(key);
    }

    /**
     * Returns the live map, so changes made through it affect this transition.
     */
    public final HashMap<String, Object> getParameter() {
        return param;
    }

    private Transition() {
        super();
    }

    public Transition(Parcel in) {
        // Keeps the start position so untagged data can be rewound and read from the title.
        final int PREFIX_START_POS = in.dataPosition();
        String ver = in.readString();
        if (VER_TAG.equals(ver)) {
            // Read only to keep the stream aligned; its value is not used.
            in.readInt(); //version code
            nFilterId = in.readInt();
            int tag = in.readInt();
            if (tag == TAG_PARCEL) {
                // Uses this class's loader to resolve the tag's Parcelable class; TAG_OTHER or any
                // unknown marker gives a null tag.
                mTag = in.readParcelable(Transition.class.getClassLoader());
            } else if (tag == TAG_SERIALIZABLE) {
                mTag = in.readSerializable();
            } else
                mTag = null;
        } else {//old data
            in.setDataPosition(PREFIX_START_POS);//返回位置
        }

        mTitle = in.readString();
        int eType = in.readInt();
        // -1 maps back to null; any other number indexes TransitionType.values(), so reordering or
        // inserting enum constants changes how stored data decodes, and a number out of range
        // throws ArrayIndexOutOfBoundsException.
        mType = eType == -1 ? null : TransitionType.values()[eType];
        mGrayAlphaPath = in.readString();
        mDuration = in.readFloat();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);

        dest.writeInt(VER); //version code
        dest.writeInt(nFilterId);

        // Parcelable is checked before Serializable, so a tag that is both is written as
        // Parcelable; any other object is not written and reads back as null.
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);
        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);

            dest.writeSerializable((Serializable) mTag);
        } else
            dest.writeInt(TAG_OTHER);
        // These four fields follow in the order the Parcel constructor reads them; the parameter
        // map and the reverse and error flags are not written, so they come back as an empty map
        // and false.
        dest.writeString(mTitle);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeString(mGrayAlphaPath);
        dest.writeFloat(mDuration);


    }


    public static final Creator<Transition> CREATOR = new Creator<Transition>() {
        @Override
        public Transition createFromParcel(Parcel in) {
            return new Transition(in);
        }

        @Override
        public Transition[] newArray(int size) {
            return new Transition[size];
        }
    };

    public boolean isIsError() {
        return mIsError;
    }

    public void setIsError(boolean isError) {
        this.mIsError = isError;
    }

    @Override
    public String toString() {
        return "Transition{" +
                "mTitle='" + mTitle + '\'' +
                ", mType=" + mType +
                ", mGrayAlphaPath='" + mGrayAlphaPath + '\'' +
                ", mDuration=" + mDuration +
                ", nFilterId=" + nFilterId +
                ", mTag=" + mTag +
                ", param=" + param +
                '}';
    }
}
