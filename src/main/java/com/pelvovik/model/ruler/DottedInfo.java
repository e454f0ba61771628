/*
 * Describes one mark on a ruler as a direction plus a float position, and can pass through an
 * Android Parcel. CREATOR rebuilds it by reading the type ordinal first and then the value, which
 * is the order writeToParcel writes them in.
 */
package com.pelvovik.model.ruler;

import android.os.Parcel;
import android.os.Parcelable;

public class DottedInfo implements Parcelable {
    private RulerType type = RulerType.HORIZONTAL;//类型
    private float value = 0f;//多少处

    public DottedInfo(RulerType type, float value) {
        this.type = type;
        this.value = value;
    }

    public DottedInfo copy() {
        return new DottedInfo(type, value);
    }

    public RulerType getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public void readFromParcel(Parcel in) {
        int tmpType = in.readInt();
        // -1 stands for a null type. Any other number is used as an index into RulerType.values(),
        // so reordering the enum constants would change how stored parcels decode.
        this.type =
                tmpType == -1 ? null : RulerType.values()[tmpType];
        this.value = in.readFloat();
    }

    public void setType(RulerType type) {
        this.type = type;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with readFromParcel: the int comes first and the float second.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeFloat(this.value);
    }

    public DottedInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<DottedInfo> CREATOR = new Parcelable.Creator<DottedInfo>() {
        @Override
        public DottedInfo createFromParcel(Parcel source) {
            return new DottedInfo(source);
        }

        @Override
        public DottedInfo[] newArray(int size) {
            return new DottedInfo[size];
        }
    };
}
