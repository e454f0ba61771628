/*
 * Holds a sticker flower-text effect's URL, icon, category, resource id and local path, and moves
 * it through Android Parcels. writeToParcel always writes a version header (tag string, version
 * int, flag byte) before the fields. readFromParcel accepts parcels with or without that header by
 * checking the first string and rewinding if it is not the tag. Copies are made by writing to and
 * reading back from a temporary Parcel, and getLocalPath fills the local path from the URL on
 * first need.
 */
package com.pelvovik.model.flower;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.utils.PathUtils;

/**
 * 贴纸花字效果数据类
 */
public class Flower implements Parcelable {
    /**
     * readFromParcel compares the first string it reads against this tag to tell whether a version
     * header is present.
     */
    private static final String VER_TAG = "240312Flower";
    /**
     * Version 1 means one flag byte follows the version int.
     */
    private static final int VER = 1 << 0;

    public static final Creator<Flower> CREATOR = new Creator<Flower>() {
        @Override public Flower createFromParcel(Parcel parcel) {
            return new Flower(parcel);
        }

        @Override public Flower[] newArray(int size) {
            return new Flower[size];
        }
    };

    public String mUrl;
    private String mIcon;
    public String mCategory;
    public String mResourceId;

    private String mLocalPath;

    /**
     * 是否是文字模板花字
     */
    @Deprecated private transient boolean isTextTemplateFlower = false;
    /**
     * 图标资源id
     */
    @Deprecated private transient int mIconId;
    /**
     * 标识id
     */
    @Deprecated private transient String mId;

    public Flower(String url, String icon, String category, String resId) {
        mUrl = url;
        mIcon = icon;
        mCategory = category;
        mResourceId = resId;
    }

    public Flower(String category, String resId, String localPath) {
        mCategory = category;
        mResourceId = resId;
        mLocalPath = localPath;
    }

    /**
     * 解析Parcel数据包，并赋值给此对象的属性
     */
    private void readFromParcel(Parcel in) {
        // Saved so that, when the first string is not the tag, reading restarts here and the
        // headerless layout is read from the icon id onward.
        int pos = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            // Any version of 1 or more reads exactly the one flag byte.
            if (ver >= (1 << 0)) {
                isTextTemplateFlower = in.readByte() != 0;
            }
        } else {
            in.setDataPosition(pos);
        }
        // Reads are positional, so this order must match the order in writeToParcel exactly.
        mIconId = in.readInt();
        mId = in.readString();
        mUrl = in.readString();
        mIcon = in.readString();
        mCategory = in.readString();
        mResourceId = in.readString();
        mLocalPath = in.readString();
    }

    public Flower(Flower flower) {
        Parcel p = Parcel.obtain();
        flower.writeToParcel(p, 0);
        // Writing leaves the position at the end, so it is reset to 0 before reading back.
        p.setDataPosition(0);
        this.readFromParcel(p);
        // The pooled Parcel is released only after all fields have been read.
        p.recycle();
    }

    /**
     * 复制一份该对象,这里依托readFromParcel/writeToParcel函数, 实现对象的复制
     */
    public Flower copy() {
        return new Flower(this);
    }

    public Flower(Parcel in) {
        readFromParcel(in);
    }

    public String getCategory() {
        return mCategory;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getLocalPath() {
        // A null or empty path is derived from mUrl and stored in the field, so later calls return
        // the stored value.
        if(TextUtils.isEmpty(mLocalPath)){
            mLocalPath = PathUtils.getFlowerPath(mUrl);
        }
        return mLocalPath;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "Flower{" +
                ", hash='" + hashCode() + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mResourceId='" + mResourceId + '\'' +
                ", mLocalPath='" + mLocalPath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header goes first so readers can detect it before the fields.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte((byte) (isTextTemplateFlower ? 1 : 0));
        dest.writeInt(mIconId);
        dest.writeString(mId);
        dest.writeString(mUrl);
        dest.writeString(mIcon);
        dest.writeString(mCategory);
        dest.writeString(mResourceId);
        dest.writeString(mLocalPath);
    }
}
