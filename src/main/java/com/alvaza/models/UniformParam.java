/*
 * Holds one named filter parameter as keyframe values plus an optional color and pushes it into
 * VisualM.FilterParameters, either as a single value or, with the next keyframe's param, as a
 * start and end pair. Color keeps an Integer.MIN_VALUE sentinel until set; while it does, build
 * reads the frames, two forming a PointF and one a float or, for type "int", an int. Gson writes
 * the long field names and also accepts the one-letter alternates when reading. The parcel form is
 * prefixed by a marker string and version, so layouts without nColor can still be read.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;

@Keep
public class UniformParam implements Parcelable {

    private static final String TAG = "UniformParam";
    /**
     * Written first; readFromParcel compares it to tell versioned data from the older layout that
     * starts at mark.
     */
    private static final String VER_TAG = "231012UniformParam";
    /**
     * readFromParcel reads nColor only when the stored version is at least 2.
     */
    private static final int VER = 2;

    /**
     * Decimal string of paramName.hashCode(), or "mark" when paramName is null or empty; "b" gives
     * "98".
     */
    @SerializedName(alternate = "a", value = "mark")
    private String mark;//索引 只读模式，号根据paramName 得到
    @SerializedName(alternate = "b", value = "paramName")
    private String paramName;// 参数名称 standard2Param
    @SerializedName(alternate = "c", value = "type")
    private String type;//类型 vec2 or float
    @SerializedName(alternate = "d", value = "frameArray")
    private ArrayList<Frame> frameArray = new ArrayList<>();

    /**
     * Integer.MIN_VALUE means unset, so build falls back to frames; an ARGB color equal to that
     * int also reads as unset.
     */
    @SerializedName(alternate = "e", value = "nColor")
    private int nColor = Integer.MIN_VALUE;


    public UniformParam(String strParamName, String strType) {
        this.paramName = strParamName;
        this.type = strType;
        if (TextUtils.isEmpty(paramName)) {
            this.mark = "mark";
        } else {
            this.mark = String.valueOf(paramName.hashCode());
        }
    }

    public int getColor() {
        return nColor;
    }

    public void setColor(int nColor) {
        this.nColor = nColor;
    }

    /**
     * Keyframe value whose defaultValue is fixed at construction so onReset can restore it. Only
     * time, value and defaultValue are parceled; copy in the outer class reattaches mTAG
     * separately.
     */
    @Keep
    public static class Frame implements Parcelable {
        public float time;
        public float value;
        @SerializedName(alternate = "a", value = "defaultValue")
        private float defaultValue;
        @SerializedName(alternate = "b", value = "mTAG")
        private Object mTAG;

        public Frame(float time, float value) {
            this.time = time;
            this.value = value;
            this.defaultValue = value;
        }

        /**
         * 复制
         */
        public Frame copy() {
            // Clones by writing to a fresh Parcel, rewinding to position 0 before reading it back,
            // and recycling it afterwards.
            Parcel p = Parcel.obtain();
            this.writeToParcel(p, 0);
            p.setDataPosition(0);
            Frame frame = new Frame(p);
            p.recycle();
            return frame;
        }

        public float getDefaultValue() {
            return defaultValue;
        }

        public Object getTAG() {
            return mTAG;
        }

        /**
         * value设置回默认值
         */
        public void onReset() {
            value = defaultValue;
        }

        public void setTAG(Object mTAG) {
            this.mTAG = mTAG;
        }

        @Override
        public String toString() {
            return "Frame{" +
                    "time=" + time +
                    ", value=" + value +
                    ", defaultValue=" + defaultValue +
                    '}';
        }

        public Frame(Parcel source) {
            time = source.readFloat();
            value = source.readFloat();
            defaultValue = source.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.time);
            dest.writeFloat(this.value);
            dest.writeFloat(this.defaultValue);
        }

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel source) {
                return new Frame(source);
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };
    }


    /**
     * 添加关键帧
     *
     * @param frame 关键帧 Frame
     */
    public void addFrame(Frame frame) {
        frameArray.add(frame);
    }

    /**
     * 刷新值
     *
     * @param parameters sdk内部
     */
    public void build(VisualM.FilterParameters parameters) {
        // Example: no color, type "int" and a single frame of 3.9 sends the int 3; frames 0.2 and
        // 0.8 send PointF(0.2, 0.8). Three or more frames send only frame 0, and no frames sends
        // nothing.
        if (nColor == Integer.MIN_VALUE) {
            if (!frameArray.isEmpty()) {
                if (frameArray.size() == 2) {
                    PointF pointF = new PointF(frameArray.get(0).value,
                            frameArray.get(1).value);
                    parameters.put(paramName, pointF);
                } else {
                    if ("int".equals(type)) {
                        parameters.put(paramName, (int) frameArray.get(0).value);
                    } else
                        parameters.put(paramName, frameArray.get(0).value);
                }
            }
        } else {
            parameters.putColor(paramName, nColor);
        }

    }

    public String getMark() {
        return mark;
    }

    /**
     * 参数名称
     */
    public String getParamName() {
        return paramName;
    }

    /**
     * 类型
     */
    public String getType() {
        return type;
    }


    @Override
    public String toString() {
        return "UniformParam{" +
                " hash='" + hashCode() + '\'' +
                ", mark='" + mark + '\'' +
                ", paramName='" + paramName + '\'' +
                ", type='" + type + '\'' +
                ", frameArray=" + frameArray +
                ", nColor=" + nColor +
                '}';
    }

    /**
     * mark is recomputed from paramName instead of copied; each frame is cloned through its parcel
     * copy and given the original's tag by reference, so edits to the copy's frames do not reach
     * this param.
     */
    public UniformParam copy() {
        UniformParam scriptParam = new UniformParam(this.paramName, this.type, this.nColor);
        if (!this.frameArray.isEmpty()) {
            for (UniformParam.Frame frame : this.frameArray) {
                UniformParam.Frame copy = frame.copy();
                copy.setTAG(frame.getTAG());
                scriptParam.addFrame(copy);
            }
        }
        return scriptParam;
    }

    /**
     * 只读，不应该修改
     */
    public ArrayList<Frame> getFrameArray() {
        // The live list is returned; callers that modify it change what build sends.
        return frameArray;
    }

    /**
     * Restores each frame's value to its defaultValue; nColor is kept.
     */
    public void onReset() {
        if (!frameArray.isEmpty()) {
            for (Frame frame : frameArray) {
                frame.onReset();
            }
        }
    }

    public UniformParam(String paramName, String type, int color) {
        this(paramName, type);
        this.nColor = color;
    }

    /**
     * 更新关键帧插值
     *
     * @param parameters  本帧
     * @param parameters2 下一帧
     */
    public void build(VisualM.FilterParameters parameters, UniformParam parameters2) {

        // Values are paired only when parameters2 has the matching shape: two frames on both sides
        // for a point, or exactly one frame in parameters2 for a scalar. For example, frames 1 and
        // 2 here with 3 and 4 in parameters2 send (1, 2) to (3, 4); otherwise only this param's
        // value is sent.
        if (nColor == Integer.MIN_VALUE) {
            if (frameArray.isEmpty()) {
                return;
            }
            if (frameArray.size() == 2) {
                if (parameters2 != null && parameters2.frameArray.size() == 2) {
                    PointF pointF1 = new PointF(frameArray.get(0).value, frameArray.get(1).value);
                    PointF pointF2 = new PointF(parameters2.frameArray.get(0).value,
                            parameters2.frameArray.get(1).value);
                    parameters.put(paramName, pointF1, pointF2);
                } else {
                    PointF pointF = new PointF(frameArray.get(0).value,
                            frameArray.get(1).value);
                    parameters.put(paramName, pointF);
                }
            } else {
                if ("int".equals(type)) {
                    if (parameters2 != null && parameters2.frameArray.size() == 1) {
                        parameters.put(paramName, (int) frameArray.get(0).value, (int) parameters2.frameArray.get(0).value);
                    } else {
                        parameters.put(paramName, (int) frameArray.get(0).value);
                    }
                } else {
                    if (parameters2 != null && parameters2.frameArray.size() == 1) {
                        parameters.put(paramName, frameArray.get(0).value, parameters2.frameArray.get(0).value);
                    } else {
                        parameters.put(paramName, frameArray.get(0).value);
                    }
                }
            }

        } else {
            // A null parameters2 repeats nColor as the end color, giving a constant color.
            parameters.putColor(paramName, nColor, parameters2 != null ? parameters2.nColor : nColor);
        }

    }

    /**
     * Field initializers run before reading, so data without nColor leaves it at the unset
     * sentinel.
     */
    public UniformParam(Parcel source) {
        readFromParcel(source);
    }

    /**
     * 读取数据;
     */
    public void readFromParcel(Parcel source) {
        // The start position is kept so untagged data can be rewound and reread from mark.
        int PREFIX_START_POS = source.dataPosition();
        String ver = source.readString();
        if (VER_TAG.equals(ver)) {
            int version = source.readInt();
            if (version >= 2) {
                nColor = source.readInt();
            }
        } else {//old data
            source.setDataPosition(PREFIX_START_POS);//返回位置
        }

        mark = source.readString();
        paramName = source.readString();
        type = source.readString();
        frameArray = source.createTypedArrayList(Frame.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here must match readFromParcel: marker, version, nColor, then mark, paramName,
        // type and frames.
        dest.writeString(VER_TAG);
        dest.writeInt(VER); //version code
        dest.writeInt(nColor);
        dest.writeString(mark);
        dest.writeString(paramName);
        dest.writeString(type);
        dest.writeTypedList(frameArray);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UniformParam> CREATOR = new Creator<UniformParam>() {
        @Override
        public UniformParam createFromParcel(Parcel source) {
            return new UniformParam(source);
        }

        @Override
        public UniformParam[] newArray(int size) {
            return new UniformParam[size];
        }
    };

}
