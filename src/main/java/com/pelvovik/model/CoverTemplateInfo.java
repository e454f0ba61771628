/*
 * Describes one cover template by category, id, detail URL and cover image, plus a local path and
 * separate portrait and landscape CoverConfig objects once they are loaded. getDst picks the
 * landscape config for aspect ratios of 1 or more and the portrait config otherwise. isParsed
 * reports whether the portrait config carries its text list. Parcels write and read all fields in
 * the same order.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class CoverTemplateInfo implements Parcelable {
    /**
     * setPath sets this to true along with the path; nothing in this class resets it.
     */
    public boolean isdownloaded;
    private String category;//属性
    private String id;//id

    private String url;//细节解析信息地址
    private String cover;//封面地址
    private String path;//解析中介信息地址

    private CoverConfig mPortrait;// 竖
    private CoverConfig mLandscape;//横

    public CoverTemplateInfo(String category, String id, String url, String cover) {
        this.category = category;
        this.id = id;
        this.url = url;
        this.cover = cover;
    }

    /**
     * Only the portrait config is checked, so a landscape config has no effect on the result.
     */
    public boolean isParsed() {
        return mPortrait != null && mPortrait.getWordExtList() != null;
    }


    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getPath() {
        return path;
    }

    public CoverConfig getPortrait() {
        return mPortrait;
    }

    public CoverConfig getLandscape() {
        return mLandscape;
    }

    @Override
    public String toString() {
        return "CoverTemplateInfo{" +
                "isdownloaded=" + isdownloaded +
                ", category='" + category + '\'' +
                ", id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", cover='" + cover + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    public void setPath(String path) {
        this.path = path;
        isdownloaded = true;
    }

    public void setPortrait(CoverConfig portrait) {
        mPortrait = portrait;
    }

    public void setLandscape(CoverConfig landscape) {
        mLandscape = landscape;
    }

    /**
     * 16/9 (about 1.78) returns landscape, 9/16 (about 0.56) returns portrait, and a square 1.0
     * counts as landscape. Returns null if the chosen config was never set.
     */
    public CoverConfig getDst(float aspectRatio) {
        return aspectRatio >= 1 ? mLandscape : mPortrait;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isdownloaded ? (byte) 1 : (byte) 0);
        dest.writeString(this.category);
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.cover);
        dest.writeString(this.path);
        // Each nested config parcels only its aspect ratio, so text and sticker lists are lost in
        // the round trip.
        dest.writeParcelable(this.mPortrait, flags);
        dest.writeParcelable(this.mLandscape, flags);
    }

    public CoverTemplateInfo(Parcel parcel) {
        // Fields are read in the exact order writeToParcel writes them, so a change to one side
        // needs the same change on the other.
        this.isdownloaded = parcel.readByte() != 0;
        this.category = parcel.readString();
        this.id = parcel.readString();
        this.url = parcel.readString();
        this.cover = parcel.readString();
        this.path = parcel.readString();
        this.mPortrait = parcel.readParcelable(CoverConfig.class.getClassLoader());
        this.mLandscape = parcel.readParcelable(CoverConfig.class.getClassLoader());
    }

    public static final Creator<CoverTemplateInfo> CREATOR = new Creator<CoverTemplateInfo>() {
        @Override
        public CoverTemplateInfo createFromParcel(Parcel source) {
            return new CoverTemplateInfo(source);
        }

        @Override
        public CoverTemplateInfo[] newArray(int size) {
            return new CoverTemplateInfo[size];
        }
    };
}
