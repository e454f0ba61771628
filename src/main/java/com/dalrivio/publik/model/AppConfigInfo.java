/*
 * Parcelable display settings: visibility, enabled state, an ARGB color and a margin.
 */
package com.dalrivio.publik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppConfigInfo implements Parcelable {
    public boolean visible = true;
    public boolean enabled = true;
    /**
     * Defaults to opaque black (alpha 0xFF), with visible and enabled both true and a margin of 0.
     */
    public int color = 0xFF000000;
    public float margin = 0F;

    public AppConfigInfo() {

    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getColor() {
        return color;
    }

    public float getMargin() {
        return margin;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as single bytes. The order is visible, enabled, color, margin, and the
     * parcel constructor must read in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeInt(color);
        parcel.writeFloat(margin);
    }

    /**
     * Reads back in writeToParcel's order; any byte other than 0 counts as true.
     */
    public AppConfigInfo(Parcel parcel) {
        visible = parcel.readByte() != 0;
        enabled = parcel.readByte() != 0;
        color = parcel.readInt();
        margin = parcel.readFloat();
    }

    public static final Creator<AppConfigInfo> CREATOR = new Creator<AppConfigInfo>() {
        @Override
        public AppConfigInfo createFromParcel(Parcel parcel) {
            return new AppConfigInfo(parcel);
        }

        @Override
        public AppConfigInfo[] newArray(int size) {
            return new AppConfigInfo[size];
        }
    };
}
