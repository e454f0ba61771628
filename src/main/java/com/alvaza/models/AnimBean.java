/*
 * Holds one animation effect's settings: effect id, kind, optional duration, timeline range in
 * seconds, script parameters and attached objects. It turns them into engine filter parameters.
 * build() copies the id, duration and range into a new FilterParameters. It then routes each
 * script parameter either into a KokConfig set on the given label or into the filter parameters.
 * The object round-trips through a Parcel that carries a signature and version header, and copy()
 * reuses this round trip to make a duplicate.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 动画效果模板.
 */
public class AnimBean implements Parcelable {

    public static final int Unknown = -1;
    /**
     * 通用类型效果
     */
    public static final int NORMAL = 0;
    /**
     * 粒子效果
     */
    public static final int PARTICLE = 1;

    public static final Creator<AnimBean> CREATOR = new Creator<AnimBean>() {

        @Override
        public AnimBean createFromParcel(Parcel in) {
            return new AnimBean(in);
        }

        @Override
        public AnimBean[] newArray(int size) {
            return new AnimBean[size];
        }
    };
    private int filterId = -1;

    /**
     * In seconds. Zero or negative means build() passes no duration to the filter.
     */
    private float duration = 0;
    private float startTime = 0;
    private float endTime = 3;
    public int type = NORMAL;

    private ArrayList<ScriptParam> paramList = new ArrayList<>();
    private Object tag;

    private Object data;

    public AnimBean(int fid) {
        setFilterId(fid);
    }

    private AnimBean() {
    }


    public VisualM.FilterParameters build(LabelObject object, boolean addOutline, boolean addShadow) {
        VisualM.FilterParameters fp = new VisualM.FilterParameters();
        fp.filterType = getFilterId();

        if (duration > 0) {
            // Seconds become whole milliseconds by truncation, e.g. 1.5 becomes 1500 and 0.0007
            // becomes 0.
            fp.setDuration((int) (1000 * duration));
        }
        fp.setTimelineRange(MiscUtils.s2ms(getStartTime()), MiscUtils.s2ms(getEndTime()));
        if (paramList != null && !paramList.isEmpty()) {
            fp.setScriptConfigChanged(true);
            for (ScriptParam param : paramList) {
                // A Kok parameter styles the label rather than the filter. Outline size and shadow
                // radius, distance and angle come from the label when the matching flag is set;
                // otherwise fixed values of 0.1 are used, with a shadow angle of 0.
                if (param.isKok()) {
                    LabelObject.KokConfig config = new LabelObject.KokConfig(param.getKtvColor(), param.getKtvOutlineColor(), param.getKtvShadowColor());
                    config.setForceOverride(true);
                    config.setOutlineLayer(param.getKtvOutlineColor(), addOutline ? object.getOutlineSize() : 0.1F);

                    if (addShadow) {
                        config.setShadowLayer(param.getKtvShadowColor(), object.getShadowRadius(), object.getShadowDistance(), object.getShadowAngle());
                    } else {
                        config.setShadowLayer(param.getKtvShadowColor(), 0.1F, 0.1F, 0
                        );
                    }
                    object.setKokConfig(config);
                } else {
                    // Every other parameter writes itself into the filter parameters, in list
                    // order.
                    param.build(fp);
                }
            }
        }
        return fp;
    }

    public AnimBean copy() {
        Parcel parcel = Parcel.obtain();
        // Writing and then rewinding to position 0 lets the Parcel constructor read the same bytes
        // back. data is never written, so the copy's data is null, and a tag survives only when it
        // is Parcelable or Serializable.
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AnimBean bean = new AnimBean(parcel);
        parcel.recycle();
        return bean;
    }

    /**
     * 获取附加数据
     *
     * @return 附加数据
     */
    public Object getData() {
        return data;
    }

    public float getDuration() {
        return duration;
    }

    public float getEndTime() {
        return endTime;
    }

    /**
     * @return 效果id。
     */
    public int getFilterId() {
        return filterId;
    }

    public ArrayList<ScriptParam> getParamList() {
        return paramList;
    }

    public float getStartTime() {
        return startTime;
    }

    public Object getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public boolean isAdjust() {
        // True when there is at least one script parameter or the duration is positive.
        return (paramList != null && !paramList.isEmpty()) || duration > 0;
    }

    public void offset(float offset) {
        // Shifts both ends by the same amount, then clamps only the start at zero. For example, a
        // range of 1..3 shifted by -2 becomes 0..1.
        startTime += offset;
        endTime += offset;
        startTime = Math.max(0, startTime);
    }

    /**
     * 设置附加数据
     *
     * @param data 附加数据
     */
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * 设置特效时长
     *
     * @param duration 特效时长，单位：秒
     */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setParamList(ArrayList<ScriptParam> paramList) {
        this.paramList = paramList;
    }

    /**
     * 设置附加对象
     *
     * @param tag 附加对象
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 设置效果时间范围
     *
     * @param start 起始时间，单位：秒
     * @param end   结束时间，单位：秒
     */
    @Deprecated
    public AnimBean setTimeRange(float start, float end) {
        return setTimelineRange(start, end);
    }

    /**
     * 设置效果时间范围
     *
     * @param start 起始时间，单位：秒
     * @param end   结束时间，单位：秒
     */
    public AnimBean setTimelineRange(float start, float end) {
        this.startTime = start;
        this.endTime = end;
        return this;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AnimBean{" +
                "mFilterId=" + filterId +
                ", mDuration=" + duration +
                ", mStartTime=" + startTime +
                ", mEndTime=" + endTime +
                ", mUniformParamList=" + paramList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written first so the reader can tell a tagged record from one that begins directly with the
     * start and end floats.
     */
    private static final String SIGNATURE = "240717AnimBean";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SIGNATURE);
        // Format version 2. The reader reads the parameter list and duration from version 1 up,
        // and the type from version 2 up.
        dest.writeInt(2);
        dest.writeInt(type);
        dest.writeTypedList(paramList);
        dest.writeFloat(duration);
        dest.writeInt(filterId);
        if (tag instanceof Parcelable) {
            // Tag kind codes are -200 for Parcelable, checked first, -201 for Serializable, and
            // -202 for none. Any other tag is dropped.
            dest.writeInt(-200);
            dest.writeParcelable((Parcelable) tag, flags);
        } else if (tag instanceof Serializable) {
            dest.writeInt(-201);
            dest.writeSerializable((Serializable) tag);
        } else {
            dest.writeInt(-202);
        }
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
    }

    public AnimBean(Parcel in) {
        // Remembered so that a record without the signature can be reread from its start, after
        // readString has already consumed bytes.
        int position = in.dataPosition();
        if (SIGNATURE.equals(in.readString())) {
            // Fields that an older version lacks keep their defaults. For version 0, type stays
            // NORMAL, the parameter list stays empty and duration stays 0.
            int version = in.readInt();
            if (version >= 2) {
                type = in.readInt();
            }
            if (version >= 1) {
                paramList = in.createTypedArrayList(ScriptParam.CREATOR);
                duration = in.readFloat();
            }
            filterId = in.readInt();
            int tagKind = in.readInt();
            if (tagKind == -200) {
                tag = in.readParcelable(getClass().getClassLoader());
            } else if (tagKind == -201) {
                tag = in.readSerializable();
            } else {
                // Any code other than -200 or -201 leaves the bean with no tag.
                tag = null;
            }
        } else {
            in.setDataPosition(position);
        }
        // Both record forms end with the start and end times.
        startTime = in.readFloat();
        endTime = in.readFloat();
    }
}
