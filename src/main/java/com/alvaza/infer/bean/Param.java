/*
 * Holds one adjustable parameter and moves it through a Parcel: a key, a default value that starts
 * at 1, and a list of float range values. Writing flattens the range list into a float array, and
 * reading rebuilds it as a new ArrayList.
 */
package com.alvaza.infer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Param implements Parcelable {

    private float defaultValue = 1;
    private String key;
    private List<Float> range;

    public Param(Parcel in) {
        defaultValue = in.readFloat();
        key = in.readString();
        range = new ArrayList<>();
        // The count written ahead of the array lets the array be allocated at the right size.
        // Parcel.readFloatArray fills an existing array and expects its length to match the stored
        // one.
        int length = in.readInt();
        float[] floats = new float[length];
        in.readFloatArray(floats);
        if (length > 0) {
            for (float aFloat : floats) {
                range.add(aFloat);
            }
        }

    }

    public static final Creator<Param> CREATOR = new Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel in) {
            return new Param(in);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };

    @Override
    public String toString() {
        return "Param{" +
                "defaultValue=" + defaultValue +
                ", key='" + key + '\'' +
                ", range=" + range +
                '}';
    }

    public Param() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The stored float is returned widened to double.
     */
    public double getDefaultValue() {
        return defaultValue;
    }

    public String getKey() {
        return key;
    }

    public List<Float> getRange() {
        return range;
    }

    public void setDefault(float defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRange(List<Float> range) {
        this.range = range;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(defaultValue);
        dest.writeString(key);
        // A null range is written as an empty array, so it reads back as an empty list rather than
        // null.
        float[] floats = {};
        if (range != null) {
            int size = range.size();
            floats = new float[size];
            for (int i = 0; i < size; i++) {
                floats[i] = range.get(i);
            }
        }
        // Both this explicit count and the array's own length prefix are written, and the
        // constructor reads them back in the same order.
        dest.writeInt(floats.length);
        dest.writeFloatArray(floats);
    }
}
