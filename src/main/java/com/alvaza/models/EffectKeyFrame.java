/*
 * Describes one control point of an effect: its time, uniform parameters, duration, speed and a
 * hidden flag. It is used through EffectInfo.setKeyFrames. The Parcel layout is a marker string
 * and version, then the hidden flag, then the fixed fields. A payload without the marker is
 * rewound and read as those fixed fields alone. copy round-trips the frame through a Parcel. build
 * pairs each parameter with the parameter of the same name in the next frame.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.TimedParamSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述一个效果控制点
 * 配合 {@link EffectInfo#setKeyFrames(List)} 使用
 */
@Keep
public class EffectKeyFrame implements Parcelable, TimedParamSource {
    public static final Creator<EffectKeyFrame> CREATOR = new Creator<EffectKeyFrame>() {
        @Override
        public EffectKeyFrame createFromParcel(Parcel source) {
            return new EffectKeyFrame(source);
        }

        @Override
        public EffectKeyFrame[] newArray(int size) {
            return new EffectKeyFrame[size];
        }
    };
    private static final String TAG = "EffectKeyFrame";
    /**
     * Its presence at the start of a Parcel tells the reader that a version number and the hidden
     * flag come before the fixed fields.
     */
    private static final String VER_TAG = "240221EffectKeyFrame";
    private static final int VER = 1;
    private float atTime;
    private ArrayList<UniformParam> mUniformParamList = new ArrayList<>();
    private float mDuration = 0.0f;
    private float mSpeed = 1.0f;
    private boolean unVisible = false;

    /**
     * @param atTime 关键帧所在时间
     */
    public EffectKeyFrame(float atTime) {
        this.atTime = atTime;
    }

    private EffectKeyFrame() {
    }

    public EffectKeyFrame(Parcel in) {
        int position = in.dataPosition();

        // Without the marker the position is restored, so the first float is read as atTime and
        // the hidden flag stays false.
        if (VER_TAG.equals(in.readString())) {
            int tmpVer = in.readInt();
            if (tmpVer >= 1) {
                unVisible = in.readByte() != 0;
            }
        } else {
            in.setDataPosition(position);
        }
        atTime = in.readFloat();
        mUniformParamList = in.createTypedArrayList(UniformParam.CREATOR);
        mDuration = in.readFloat();
        mSpeed = in.readFloat();
    }

    /**
     * Linear scan that returns the first parameter with a matching name, or null when none
     * matches.
     */
    private UniformParam findNext(List<UniformParam> list, String name) {
        for (int i = 0, size = list.size(); i < size; i++) {
            UniformParam param = list.get(i);
            if (param.getParamName().equals(name)) {
                return param;
            }
        }
        return null;
    }

    public VisualM.FilterParameters build(EffectKeyFrame next, int filterType) {
        VisualM.FilterParameters filter = new VisualM.FilterParameters();
        filter.filterType = filterType;
        // Example: duration 1.5 at speed 2 gives setDuration(3000). Speed is floored at 0.01
        // through getSingleDuration.
        if (getDuration() > 0) {
            filter.setDuration((int) (getSingleDuration() * 1000));
        }
        if (mUniformParamList != null && mUniformParamList.size() > 0) {
            for (UniformParam param : mUniformParamList) {
                // The same-named parameter of the next frame, or null, is handed to build along
                // with this frame's parameter.
                UniformParam find = findNext(next.getUniformParamList(), param.getParamName());
                param.build(filter, find);
            }
        }
        return filter;
    }

    public EffectKeyFrame copy() {
        // The Parcel round trip copies every parcelled field. The Parcel is rewound before reading
        // and recycled after.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        EffectKeyFrame frame = new EffectKeyFrame(parcel);
        parcel.recycle();
        return frame;
    }

    /**
     * 获取关键帧所在时间
     *
     * @return 相较于特效开始时间的偏移
     */
    public float getAtTime() {
        return atTime;
    }

    /**
     * 设置关键帧所在时间
     */
    public void setAtTime(float atTime) {
        this.atTime = atTime;
    }

    public float getSingleDuration() {
        return mDuration * Math.max(0.01f, mSpeed);
    }

    @Override
    public float getDuration() {
        return mDuration;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    /**
     * 设置滤镜改变的速度
     */
    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }

    @Override
    public ArrayList<UniformParam> getUniformParamList() {
        return mUniformParamList;
    }

    public void setUniformParamList(
            ArrayList<UniformParam> uniformParamList) {
        // Passing the frame's own list would clear it before addAll and empty it, so that case
        // returns early. Other lists are copied in, not kept.
        if (uniformParamList != null && uniformParamList == mUniformParamList) {
            return;
        }
        if (mUniformParamList == null) {
            mUniformParamList = new ArrayList<>();
        } else {
            mUniformParamList.clear();
        }
        if (uniformParamList != null && uniformParamList.size() > 0) {
            mUniformParamList.addAll(uniformParamList);
        }
    }

    /**
     * Takes the duration, speed and deep-copied parameters from any TimedParamSource, such as an
     * EffectInfo. The time and the hidden flag are not changed.
     */
    public void setParam(TimedParamSource ts) {
        mDuration = ts.getDuration();
        mSpeed = ts.getSpeed();
        ArrayList<UniformParam> list = ts.getUniformParamList();
        ArrayList<UniformParam> recopyList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {
                UniformParam next = list.get(i);
                recopyList.add(next.copy());
            }
        }
        setUniformParamList(recopyList);
    }

    /**
     * Like setParam but also copies the hidden flag. The time stays as it is, and a null source is
     * ignored.
     */
    public void resetValue(EffectKeyFrame src) {
        if (src == null) {
            return;
        }
        unVisible = src.unVisible;
        mDuration = src.getDuration();
        mSpeed = src.getSpeed();
        ArrayList<UniformParam> list = src.getUniformParamList();
        ArrayList<UniformParam> recopyList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {
                UniformParam next = list.get(i);
                recopyList.add(next.copy());
            }
        }
        setUniformParamList(recopyList);

    }

    public boolean isUnVisible() {
        return unVisible;
    }

    /**
     * 是否进行隐藏
     */
    public void setUnVisible(boolean unVisible) {
        this.unVisible = unVisible;

    }

    @Override
    public String toString() {
        return "EffectKeyFrame{" +
                "atTime=" + atTime +
                ", mDuration=" + mDuration +
                ", mSpeed=" + mSpeed +
                ", unVisible=" + unVisible +
                ", mUniformParamList=" + mUniformParamList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: marker, version, flag byte, then time,
        // parameters, duration and speed.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte((byte) (unVisible ? 1 : 0));
        dest.writeFloat(atTime);
        dest.writeTypedList(mUniformParamList);
        dest.writeFloat(mDuration);
        dest.writeFloat(mSpeed);
    }
}
