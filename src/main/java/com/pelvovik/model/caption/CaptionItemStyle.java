/*
 * Holds the style chosen for one caption item: a preset style id, a flower (decorative text style)
 * and a font. A style id of -1 means no preset style, and both the no-arg constructor and reset()
 * use it. copy() builds a new instance, passing each non-null part through its own copy(). The
 * parcel form writes the id, the flower and the font, and the Parcel constructor reads them back
 * in that order.
 */
package com.pelvovik.model.caption;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.FontInfo;
import com.pelvovik.model.flower.Flower;

/**
 * 封装, 花字和字体信息
 */
public class CaptionItemStyle implements Parcelable {

    private static final String TAG = "CaptionItemStyle";

    public int getStyleId() {
        return mStyleId;
    }

    public void setStyleId(int mStyleId) {
        this.mStyleId = mStyleId;
    }

    /**
     * Starts with no preset style. The flower and font stay null until they are set.
     */
    public CaptionItemStyle() {
        this.mStyleId = -1;
    }

    public CaptionItemStyle(int styleId, Flower mFlower, FontInfo mFontInfo) {
        this.mStyleId = styleId;
        this.mFlower = mFlower;
        this.mFontInfo = mFontInfo;
    }

    private int mStyleId;
    private Flower mFlower;
    private FontInfo mFontInfo;

    public Flower getFlower() {
        return mFlower;
    }

    public void setFlower(Flower mFlower) {
        this.mFlower = mFlower;
    }

    public void setFontInfo(FontInfo mFontInfo) {
        this.mFontInfo = mFontInfo;
    }

    public FontInfo getFontInfo() {
        return mFontInfo;
    }

    /**
     * 重置
     */
    public void reset() {
        // This restores the state of a freshly built instance, with the id back to -1 and both
        // parts cleared.
        mStyleId = -1;
        mFlower = null;
        mFontInfo = null;
    }

    @Override
    public String toString() {
        return "CaptionItemStyle{" +
                "hash=" + hashCode() +
                ", mStyleId=" + mStyleId +
                ", mFlower=" + mFlower +
                ", mFontInfo=" + mFontInfo +
                '}';
    }

    /**
     * The style id is carried over unchanged. A null flower or font stays null, and any other one
     * is replaced by the result of its own copy().
     */
    public CaptionItemStyle copy() {
        return new CaptionItemStyle(mStyleId, mFlower != null ? mFlower.copy() : null, mFontInfo != null ? mFontInfo.copy() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (id, flower, font) must match the reads in the Parcel constructor
        // below, or the fields will be misread.
        dest.writeInt(this.mStyleId);
        dest.writeParcelable(this.mFlower, flags);
        dest.writeParcelable(this.mFontInfo, flags);
    }

    public CaptionItemStyle(Parcel in) {
        this.mStyleId = in.readInt();
        // A null flower or font written by writeToParcel comes back as null here. Each read uses
        // the class loader of its own type.
        this.mFlower = in.readParcelable(Flower.class.getClassLoader());
        this.mFontInfo = in.readParcelable(FontInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CaptionItemStyle> CREATOR = new Parcelable.Creator<CaptionItemStyle>() {
        @Override
        public CaptionItemStyle createFromParcel(Parcel source) {
            return new CaptionItemStyle(source);
        }

        @Override
        public CaptionItemStyle[] newArray(int size) {
            return new CaptionItemStyle[size];
        }
    };
}
