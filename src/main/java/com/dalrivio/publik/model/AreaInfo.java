/*
 * Parcelable pair of a rectangle and an opacity value.
 */
package com.dalrivio.publik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class AreaInfo implements Parcelable {
    public RectF rect;
    public float opacity;

    /**
     * The only constructor, so instances come from parcels. The RectF is read with its class
     * loader before opacity, matching writeToParcel's order.
     */
    public AreaInfo(Parcel parcel) {
        rect = parcel.readParcelable(RectF.class.getClassLoader());
        opacity = parcel.readFloat();
    }

    public float getOpacity() {
        return opacity;
    }

    public RectF getRect() {
        return rect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(rect, flags);
        parcel.writeFloat(opacity);
    }

    public static final Creator<AreaInfo> CREATOR = new Creator<AreaInfo>() {
        @Override
        public AreaInfo createFromParcel(Parcel parcel) {
            return new AreaInfo(parcel);
        }

        @Override
        public AreaInfo[] newArray(int size) {
            return new AreaInfo[size];
        }
    };
}
