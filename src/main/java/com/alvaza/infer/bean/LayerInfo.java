/*
 * Describes one layer of an effect and carries it through a Parcel for Effect's typed list: name,
 * type, resource string, an option code, an optional 3D point, a scale and a z-order. The point is
 * not written as an object. Its three coordinates go out as floats after all other fields, and the
 * Parcel constructor rebuilds the point from them. Reads must follow the write order exactly.
 */
package com.alvaza.infer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.infer.internal.base.Point3DF;

public class LayerInfo implements Parcelable {
    public static final Creator<LayerInfo> CREATOR = new Creator<LayerInfo>() {
        @Override
        public LayerInfo createFromParcel(Parcel in) {
            return new LayerInfo(in);
        }

        @Override
        public LayerInfo[] newArray(int size) {
            return new LayerInfo[size];
        }
    };
    private String name;
    private String type;
    private String resource;
    private int stickerOptionType;
    /**
     * May be null; toString prints it under the label offset.
     */
    private Point3DF mPoint3DF;
    private float scale;
    private int zorder;

    public LayerInfo() {
    }

    @Override
    public String toString() {
        return "\nLayerInfo{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", resource='" + resource + '\'' +
                ", stickerOptionType=" + stickerOptionType +
                ", offset=" + mPoint3DF +
                ", scale=" + scale +
                ", zorder=" + zorder +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.resource);
        dest.writeInt(this.stickerOptionType);
        // Scale and zorder are written after the option code and before the point, which differs
        // from the declaration order above. The constructor follows this write order.
        dest.writeFloat(this.scale);
        dest.writeInt(this.zorder);
        // When there is no point, -1 is written for each coordinate. A point at (0, 0, 0) is
        // therefore written as is, while a null point writes (-1, -1, -1).
        dest.writeFloat(mPoint3DF != null ? mPoint3DF.x : -1);
        dest.writeFloat(mPoint3DF != null ? mPoint3DF.y : -1);
        dest.writeFloat(mPoint3DF != null ? mPoint3DF.z : -1);
    }

    public LayerInfo(Parcel in) {
        this.name = in.readString();
        this.type = in.readString();
        this.resource = in.readString();
        this.stickerOptionType = in.readInt();
        this.scale = in.readFloat();
        this.zorder = in.readInt();
        float x = in.readFloat();
        float y = in.readFloat();
        float z = in.readFloat();
        // A point is recreated unless all three coordinates read back as -1. For example, (-1, -1,
        // 5) yields a point, while (-1, -1, -1) leaves the field null, even if such a point was
        // set before writing.
        if (x != -1 || y != -1 || z != -1)
            this.mPoint3DF = new Point3DF(x, y, z);
    }

    public String getName() {
        return name;
    }

    public Point3DF getPoint3DF() {
        return mPoint3DF;
    }

    public String getResource() {
        return resource;
    }

    public float getScale() {
        return scale;
    }

    public int getStickerOptionType() {
        return stickerOptionType;
    }

    public String getType() {
        return type;
    }

    public int getZorder() {
        return zorder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoint3DF(Point3DF point3DF) {
        mPoint3DF = point3DF;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStickerOptionType(int stickerOptionType) {
        this.stickerOptionType = stickerOptionType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZorder(int zorder) {
        this.zorder = zorder;
    }
}
