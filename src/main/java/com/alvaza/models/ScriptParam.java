/*
 * Holds one named effect parameter as a list of keyframe values, an optional color, a text value,
 * three ktv colors and a flag, and pushes it into VisualM.FilterParameters. While color keeps its
 * Integer.MIN_VALUE sentinel, build reads the frames: two frames become a PointF, and otherwise
 * frame 0 becomes a float or, for type "int", an int; once a color is set, the color is sent
 * instead. The two-argument build pairs this param with the next keyframe's param so the receiver
 * gets a start and an end value. The parcel form starts with a marker string and a version, which
 * readFromParcel uses to accept older layouts.
 */
package com.alvaza.models;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;

public class ScriptParam implements Parcelable {

    /**
     * Decimal string of paramName.hashCode(), or "mark" when paramName is null or empty; for "a"
     * it is "97".
     */
    private String mark;//索引 只读模式，号根据paramName 得到
    private String paramName;// 参数名称 standard2Param
    private String type;//类型 vec2 or float
    /**
     * Both build methods choose the shape from the list's size: exactly two frames form an (x, y)
     * point, and any other non-zero count reads only index 0.
     */
    private ArrayList<Frame> frameArray = new ArrayList<>();
    /**
     * Sent as-is by the one-argument build when type is "string", even when null; written to the
     * parcel since version 3.
     */
    private String value;

    /**
     * Integer.MIN_VALUE means no color, which makes build use frames; an ARGB value equal to that
     * int (0x80000000) also reads as unset.
     */
    private int color = Integer.MIN_VALUE;

    private int ktvOutlineColor;
    private int ktvShadowColor;

    private int ktvColor = Color.BLUE;

    private boolean kok = false;

    /**
     * Derives mark from paramName; color keeps the unset sentinel, so build works from frames
     * until setColor is called.
     */
    public ScriptParam(String paramName, String type) {
        this.paramName = paramName;
        this.type = type;
        if (TextUtils.isEmpty(paramName)) {
            mark = "mark";
        } else {
            mark = String.valueOf(paramName.hashCode());
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int nColor) {
        this.color = nColor;
    }

    /**
     * One keyframe value; defaultValue is fixed at construction and survives parceling, so onReset
     * can restore value after edits. mTAG is not part of the parcel form.
     */
    public static class Frame implements Parcelable {
        public float time;
        public float value;
        private float defaultValue;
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
            // Round-trips through a Parcel: write, rewind to 0 so the constructor reads from the
            // start, read, then recycle. The result has time, value and defaultValue but no tag.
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

        /**
         * Reads the three floats in the order writeToParcel writes them; changing one order
         * without the other swaps the fields.
         */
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
    public ScriptParam addFrame(Frame frame) {
        // Returns this for chaining, e.g. new ScriptParam(name, "vec2").addFrame(x).addFrame(y)
        // builds a point param.
        frameArray.add(frame);
        return this;
    }

    /**
     * 刷新值
     *
     * @param parameters sdk内部
     */
    public void build(VisualM.FilterParameters parameters) {
        // Example: no color, type "int" and one frame of 2.7 sends the int 2, since the cast
        // truncates toward zero; frames 0.5 and 0.25 send PointF(0.5, 0.25) whatever the type.
        // With no color and no frames, nothing is put unless type is "string".
        if (color == Integer.MIN_VALUE) {
            if ("string".equals(type)) {
                parameters.put(paramName, value);
            } else if (!frameArray.isEmpty()) {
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
            parameters.putColor(paramName, color);
        }

    }

    public int getKtvColor() {
        return ktvColor;
    }

    public void setKtvColor(int ktvColor) {
        this.ktvColor = ktvColor;
    }

    public int getKtvOutlineColor() {
        return ktvOutlineColor;
    }

    public void setKtvOutlineColor(int ktvOutlineColor) {
        this.ktvOutlineColor = ktvOutlineColor;
    }

    public int getKtvShadowColor() {
        return ktvShadowColor;
    }

    public void setKtvShadowColor(int ktvShadowColor) {
        this.ktvShadowColor = ktvShadowColor;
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
        return "ScriptParam{" +
                "hashCode='" + hashCode() + '\'' +
                ", mark='" + mark + '\'' +
                ", paramName='" + paramName + '\'' +
                ", type='" + type + '\'' +
                ", frameArray=" + frameArray +
                ", mValue='" + value + '\'' +
                ", nColor=" + color +
                '}';
    }

    /**
     * The three-argument constructor recomputes mark from paramName rather than copying the field;
     * each frame is cloned through its parcel copy and given the original's tag by reference, so
     * edits to the copy's frames leave this param's frames unchanged.
     */
    public ScriptParam copy() {
        ScriptParam scriptParam = new ScriptParam(this.paramName, this.type, this.color);
        scriptParam.value = value;
        scriptParam.ktvOutlineColor = ktvOutlineColor;
        scriptParam.ktvShadowColor = ktvShadowColor;
        scriptParam.ktvColor = ktvColor;
        scriptParam.kok = kok;
        if (!this.frameArray.isEmpty()) {

            for (ScriptParam.Frame frame : this.frameArray) {
                ScriptParam.Frame copy = frame.copy();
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
        // Returns the live list, not a copy; adding or removing here changes what build sends.
        return frameArray;
    }

    /**
     * Sets each frame's value back to its defaultValue; color, value and the ktv fields stay as
     * they are.
     */
    public void onReset() {
        if (!frameArray.isEmpty()) {
            for (Frame frame : frameArray) {
                frame.onReset();
            }
        }
    }

    /**
     * Written first by writeToParcel; readFromParcel compares it to tell versioned data from the
     * older layout that starts directly at mark.
     */
    private static final String VER_TAG = "240726ScriptParam";

    /**
     * readFromParcel reads the ktv fields and kok only from version 4, value from 3 and color from
     * 2.
     */
    private static final int VER = 4;

    /**
     * Any color other than Integer.MIN_VALUE makes both build methods send the color and ignore
     * frames.
     */
    public ScriptParam(String paramName, String type, int color) {
        this(paramName, type);
        this.color = color;
    }

    /**
     * 更新关键帧插值
     *
     * @param parameters 本帧
     * @param next       下一帧
     */
    public void build(VisualM.FilterParameters parameters, ScriptParam next) {

        // Start and next values are sent as a pair only when next has the same shape: two
        // frames for a point, one frame for a scalar. Otherwise only this frame's value is sent.
        // With no next param, the color is sent as its own end value.
        if (color == Integer.MIN_VALUE) {
            // With no frames and no color nothing is put, even for type "string": this overload
            // never sends value.
            if (frameArray.isEmpty()) {
                return;
            }
            if (frameArray.size() == 2) {
                if (next != null && next.frameArray.size() == 2) {
                    PointF startPoint = new PointF(frameArray.get(0).value, frameArray.get(1).value);
                    PointF nextPoint = new PointF(next.frameArray.get(0).value,
                            next.frameArray.get(1).value);
                    parameters.put(paramName, startPoint, nextPoint);
                } else {
                    PointF pointF = new PointF(frameArray.get(0).value,
                            frameArray.get(1).value);
                    parameters.put(paramName, pointF);
                }
            } else {
                if ("int".equals(type)) {
                    if (next != null && next.frameArray.size() == 1) {
                        parameters.put(paramName, (int) frameArray.get(0).value, (int) next.frameArray.get(0).value);
                    } else {
                        parameters.put(paramName, (int) frameArray.get(0).value);
                    }
                } else {
                    if (next != null && next.frameArray.size() == 1) {
                        parameters.put(paramName, frameArray.get(0).value, next.frameArray.get(0).value);
                    } else {
                        parameters.put(paramName, frameArray.get(0).value);
                    }
                }
            }

        } else {
            // Example: a red color with a null next gives putColor(name, red, red), a constant
            // color.
            parameters.putColor(paramName, color, next != null ? next.color : color);
        }

    }

    /**
     * Field initializers run first, so whatever an older layout lacks keeps its default: color
     * unset, ktvColor blue, kok false, value null.
     */
    public ScriptParam(Parcel source) {
        readFromParcel(source);
    }

    /**
     * 读取数据;
     */
    public void readFromParcel(Parcel source) {
        // Keeps the record's start so that, if the first string is not VER_TAG, the position can
        // be rewound and the same bytes reread as mark.
        int PREFIX_START_POS = source.dataPosition();
        String ver = source.readString();
        if (VER_TAG.equals(ver)) {
            // Newer fields are read first, newest to oldest, matching writeToParcel; a version 2
            // record has only color between the version and mark. A new field has to be written
            // right after the version and read in a block placed before the version >= 4 one.
            int version = source.readInt();
            if (version >= 4) {
                ktvColor = source.readInt();
                ktvOutlineColor = source.readInt();
                ktvShadowColor = source.readInt();
                kok = source.readByte() != 0;
            }
            if (version >= 3) {
                value = source.readString();
            }
            if (version >= 2) {
                color = source.readInt();
            }
        } else {//old data
            source.setDataPosition(PREFIX_START_POS);//返回位置
        }

        mark = source.readString();
        paramName = source.readString();
        type = source.readString();
        // Frames rebuilt through Frame.CREATOR carry no tag.
        frameArray = source.createTypedArrayList(Frame.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Always writes the current VER layout, so the version checks in readFromParcel must keep
        // accepting it.
        dest.writeString(VER_TAG);
        dest.writeInt(VER); //version code
        dest.writeInt(ktvColor);
        dest.writeInt(ktvOutlineColor);
        dest.writeInt(ktvShadowColor);
        dest.writeByte((byte) (kok ? 1 : 0));
        dest.writeString(value);
        dest.writeInt(color);
        dest.writeString(mark);
        dest.writeString(paramName);
        dest.writeString(type);
        dest.writeTypedList(frameArray);
    }

    public boolean isKok() {
        return kok;
    }

    public void setKok(boolean kok) {
        this.kok = kok;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScriptParam> CREATOR = new Creator<ScriptParam>() {
        @Override
        public ScriptParam createFromParcel(Parcel source) {
            return new ScriptParam(source);
        }

        @Override
        public ScriptParam[] newArray(int size) {
            return new ScriptParam[size];
        }
    };

    @SuppressWarnings("unused")
    public void setValue(String value) {
        this.value = value;
    }


}
