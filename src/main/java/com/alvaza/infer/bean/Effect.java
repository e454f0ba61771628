/*
 * Holds one effect's settings and moves them through an Android Parcel: a type string, a z-order,
 * four detection switches and a list of layer entries. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, because Parcel data carries no field names. That
 * order is type, zorder, the four flags as bytes, then the typed layer list. Sticker rebuilds each
 * nested Effect through the CREATOR field with Parcel.createTypedArrayList.
 */
package com.alvaza.infer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Effect implements Parcelable {

    private String type;
    private int zorder;
    private boolean faceEnable;
    private boolean bodySegmentDetectEnable;
    private boolean objectDetectEnable;
    private boolean bodyDetectEnable;
    /**
     * Starts as an empty list. The Parcel constructor replaces it with what createTypedArrayList
     * returns, and that is null when a null list was written, so the getter and setter below both
     * handle null.
     */
    private List<LayerInfo> mLayerInfos = new ArrayList<>();

    public Effect(Parcel in) {
        type = in.readString();
        zorder = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        faceEnable = in.readByte() != 0;
        bodySegmentDetectEnable = in.readByte() != 0;
        objectDetectEnable = in.readByte() != 0;
        bodyDetectEnable = in.readByte() != 0;
        mLayerInfos = in.createTypedArrayList(LayerInfo.CREATOR);

    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };

    /**
     * Returns a copy, so a caller that adds to or clears the result leaves the effect unchanged.
     * When the list is null, it stores a fresh empty list and returns that stored list itself
     * rather than a copy.
     */
    public List<LayerInfo> getLayerInfos() {
        if (mLayerInfos == null)
            return mLayerInfos = new ArrayList<>();
        return new ArrayList<>(mLayerInfos);
    }

    /**
     * Copies the given entries into the existing list instead of keeping the caller's reference,
     * so later edits to the argument don't reach this effect. A null or empty argument leaves the
     * effect with an empty list.
     */
    public void setLayerInfos(List<LayerInfo> layerInfos) {
        if (mLayerInfos != null) {
            mLayerInfos.clear();
        } else
            mLayerInfos = new ArrayList<>();
        if (layerInfos != null && layerInfos.size() > 0) {
            mLayerInfos.addAll(layerInfos);
        }
    }

    @Override
    public String toString() {
        return "\nEffect{" +
                "type='" + type + '\'' +
                ", zorder=" + zorder +
                ", faceEnable=" + faceEnable +
                ", bodySegmentDetectEnable=" + bodySegmentDetectEnable +
                ", objectDetectEnable=" + objectDetectEnable +
                ", bodyDetectEnable=" + bodyDetectEnable +
                "\n, mLayerInfos=" + mLayerInfos +
                '}';
    }

    public Effect() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return type;
    }

    public int getZorder() {
        return zorder;
    }

    public boolean isBodyDetectEnable() {
        return bodyDetectEnable;
    }

    public boolean isBodySegmentDetectEnable() {
        return bodySegmentDetectEnable;
    }

    public boolean isFaceEnable() {
        return faceEnable;
    }

    public boolean isObjectDetectEnable() {
        return objectDetectEnable;
    }

    public void setBodyDetectEnable(boolean bodyDetectEnable) {
        this.bodyDetectEnable = bodyDetectEnable;
    }

    public void setBodySegmentDetectEnable(boolean bodySegmentDetectEnable) {
        this.bodySegmentDetectEnable = bodySegmentDetectEnable;
    }

    public void setFaceEnable(boolean faceEnable) {
        this.faceEnable = faceEnable;
    }

    public void setObjectDetectEnable(boolean objectDetectEnable) {
        this.objectDetectEnable = objectDetectEnable;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZorder(int zorder) {
        this.zorder = zorder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeInt(this.zorder);
        dest.writeByte(this.faceEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bodySegmentDetectEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.objectDetectEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bodyDetectEnable ? (byte) 1 : (byte) 0);
        // Written last to mirror the constructor, which reads the layer list only after the four
        // flag bytes.
        dest.writeTypedList(mLayerInfos);
    }
}
