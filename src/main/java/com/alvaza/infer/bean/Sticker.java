/*
 * Bundles a sticker's version, name, effects, model names and parameters, and serializes them
 * through a Parcel. Effect and Param objects are nested through their CREATOR fields. copy reuses
 * the same write-then-read path to produce a deep copy. A tag object can be attached for callers,
 * but it is never written to the Parcel.
 */
package com.alvaza.infer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Sticker implements Parcelable {

    private int version;
    private String name;
    private List<Effect> mEffectList;
    private List<String> modelNames;
    private List<Param> mParams = new ArrayList<>();
    /**
     * Not parceled, so the tag is lost on copy and on any Parcel round trip.
     */
    private Object mTag;

    public Sticker(Parcel in) {
        version = in.readInt();
        name = in.readString();
        mEffectList = in.createTypedArrayList(Effect.CREATOR);
        modelNames = in.createStringArrayList();
        // Each list comes back null if null was written, so the list getters can return null after
        // a round trip even though mParams starts as an empty list.
        mParams = in.createTypedArrayList(Param.CREATOR);
    }

    /**
     * Writes this sticker into a pooled Parcel and rewinds to position 0 so the constructor reads
     * from the start. The new Sticker shares no lists, effects or params with this one, and its
     * tag is null.
     */
    public Sticker copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Sticker sticker = new Sticker(parcel);
        // The Parcel goes back to the pool only after the new sticker has finished reading from
        // it.
        parcel.recycle();
        return sticker;
    }

    @Override
    public String toString() {
        return "Sticker{" +
                "version=" + version +
                ", name='" + name + '\'' +
                ", modelNames=" + modelNames +
                ", mParams=" + mParams +
                ", \nmEffectList=" + mEffectList +
                '}';
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    public Sticker() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Effect> getEffectList() {
        return mEffectList;
    }

    public List<String> getModelNames() {
        return modelNames;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, not a copy, so changes to it affect this sticker.
     */
    public List<Param> getParams() {
        return mParams;
    }

    public Object getTag() {
        return mTag;
    }


    public int getVersion() {
        return version;
    }

    public void setEffectList(List<Effect> effectList) {
        mEffectList = effectList;
    }

    public void setModelNames(List<String> modelNames) {
        this.modelNames = modelNames;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(List<Param> params) {
        mParams = params;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeString(name);
        dest.writeTypedList(mEffectList);
        dest.writeStringList(modelNames);
        dest.writeTypedList(mParams);
    }
}
