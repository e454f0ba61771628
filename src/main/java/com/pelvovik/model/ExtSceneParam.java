/*
 * Holds the background settings of one scene, namely blur, rotation angle, display rectangle,
 * color and image path, along with a template id and a head or tail type. copy duplicates the
 * parceled settings. The Parcel reader accepts two layouts: one led by a tag string and version
 * number, and one without that header, which it reads from the blur field on.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class ExtSceneParam implements Parcelable {

    private float bgBlur = 0f;//背景模糊程度
    private int angle;//角度
    private RectF mMediaShowRectF;//媒体显示区域
    private int color;//背景色
    private String bgPath;//背景图路径
    private int mThemeId;//模板ID

    /**
     * 0, the default, makes both isHead and isFoot return false.
     */
    private int mThemeType = 0;// 影片头尾类型 1头 2尾

    private static final String VER_TAG = "210517_FilterInfo";
    private static final int VER = 1;

    /**
     * Besides being left out of the parcel, src is not taken over by copy either, so a copied
     * scene starts with it null.
     */
    private String src;//图片初始路径，不写入Parcel

    public boolean isTheme() {
        return mThemeId != 0;
    }


    public boolean isHead() {
        return mThemeType == 1;
    }

    public boolean isFoot() {
        return mThemeType == 2;
    }


    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public RectF getMediaShowRectF() {
        return mMediaShowRectF;
    }

    public void setMediaShowRectF(RectF mediaShowRectF) {
        mMediaShowRectF = mediaShowRectF;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public ExtSceneParam() {
    }

    public float getBgBlur() {
        return bgBlur;
    }

    public void setBgBlur(float bgBlur) {
        this.bgBlur = bgBlur;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public void setThemeType(int themeType) {
        mThemeType = themeType;
    }

    /**
     * The RectF is passed by reference, so the copy and the original share one rectangle object,
     * and a change made through one shows in the other.
     */
    public ExtSceneParam copy() {
        ExtSceneParam bean = new ExtSceneParam();
        bean.setColor(this.color);
        bean.setBgBlur(this.bgBlur);
        bean.setBgPath(this.bgPath);
        bean.setAngle(this.angle);
        bean.setMediaShowRectF(this.mMediaShowRectF);
        bean.setThemeId(mThemeId);
        bean.setThemeType(mThemeType);
        return bean;
    }


    @Override
    public String toString() {
        return "ExtSceneParam{" +
                "bgBlur=" + bgBlur +
                ", angle=" + angle +
                ", mMediaShowRectF=" + mMediaShowRectF +
                ", color=" + color +
                ", bgPath='" + bgPath + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor below, which reads the header,
        // theme type and theme id before the background fields.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mThemeType);
        dest.writeInt(mThemeId);

        dest.writeFloat(this.bgBlur);
        dest.writeInt(this.angle);
        dest.writeParcelable(this.mMediaShowRectF, flags);
        dest.writeInt(this.color);
        dest.writeString(this.bgPath);
    }

    public ExtSceneParam(Parcel in) {
        // The start position is saved so that, when the first string is not the tag, the reader
        // can rewind and read the same bytes as a headerless layout starting at bgBlur.
        int start = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int verions = in.readInt();
            // A version 1 parcel, as written now, yields theme type and then theme id; the second
            // check admits any version number that is not below zero.
            if (verions >= 1) {
                mThemeType = in.readInt();
            }
            if (verions >= 0) {
                mThemeId = in.readInt();
            }
        } else {
            in.setDataPosition(start);
        }
        this.bgBlur = in.readFloat();
        this.angle = in.readInt();
        this.mMediaShowRectF = in.readParcelable(RectF.class.getClassLoader());
        this.color = in.readInt();
        this.bgPath = in.readString();
    }

    public static final Creator<ExtSceneParam> CREATOR = new Creator<ExtSceneParam>() {
        @Override
        public ExtSceneParam createFromParcel(Parcel source) {
            return new ExtSceneParam(source);
        }

        @Override
        public ExtSceneParam[] newArray(int size) {
            return new ExtSceneParam[size];
        }
    };
}
