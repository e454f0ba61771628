/*
 * Holds a cover layout's aspect ratio with its template text and sticker lists. Only the aspect
 * ratio goes through a parcel, so an unparceled instance has null lists.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;

import java.util.List;

public class CoverConfig implements Parcelable {

    private float aspectRatio;
    private List<TemplateWordExt> mWordExtList;
    private List<TemplateSticker> mStickerList;

    public CoverConfig(float aspectRatio, List<TemplateWordExt> wordExtList, List<TemplateSticker> list) {
        this.aspectRatio = aspectRatio;
        mWordExtList = wordExtList;
        mStickerList = list;
    }

    public float getAsp() {
        return aspectRatio;
    }

    public List<TemplateWordExt> getWordExtList() {
        return mWordExtList;
    }

    public List<TemplateSticker> getStickerList() {
        return mStickerList;
    }

    @Override
    public String toString() {
        return "CoverConfig{" +
                "asp=" + aspectRatio +
                ", mWordExtList=" + mWordExtList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lists are not written, and the parcel constructor reads exactly one float to match.
        dest.writeFloat(this.aspectRatio);
    }

    /**
     * Both lists stay null, so CoverTemplateInfo.isParsed reports false when the portrait config
     * is rebuilt this way.
     */
    public CoverConfig(Parcel in) {
        this.aspectRatio = in.readFloat();
    }

    public static final Parcelable.Creator<CoverConfig> CREATOR = new Parcelable.Creator<CoverConfig>() {
        @Override
        public CoverConfig createFromParcel(Parcel source) {
            return new CoverConfig(source);
        }

        @Override
        public CoverConfig[] newArray(int size) {
            return new CoverConfig[size];
        }
    };
}
