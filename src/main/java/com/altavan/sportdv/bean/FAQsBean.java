/*
 * Represents one row of an FAQ list, which is either a title or a content entry, and reports which
 * through getItemType so a multi-type list adapter can pick the row layout. It also implements
 * Parcelable: writeToParcel and the Parcel constructor, reached through CREATOR, must write and
 * read the flag and the two strings in the same order, or the fields come back shifted.
 */
package com.altavan.sportdv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FAQsBean implements MultiItemEntity, Parcelable {
    public static final int FAQS_TITLE_VIEW_TYPE = 1;
    public static final int FAQS_TITLE_CONTENT_TYPE = 2;

    private boolean isFAQTitle;
    private String FAQContent;
    private String FAQDetails;

    public FAQsBean(boolean isFAQTitle, String FAQContent) {
        this.isFAQTitle = isFAQTitle;
        this.FAQContent = FAQContent;
    }

    public FAQsBean(boolean isFAQTitle, String FAQContent, String FAQDetails) {
        this.isFAQTitle = isFAQTitle;
        this.FAQContent = FAQContent;
        this.FAQDetails = FAQDetails;
    }

    public String getFAQContent() {
        return FAQContent;
    }

    public String getFAQDetails() {
        return FAQDetails;
    }

    @Override
    public int getItemType() {
        // A title row maps to 1 and every other row to 2; for example new FAQsBean(false, text)
        // yields type 2.
        return isFAQTitle() ? FAQS_TITLE_VIEW_TYPE : FAQS_TITLE_CONTENT_TYPE;
    }

    public boolean isFAQTitle() {
        return isFAQTitle;
    }

    public void setFAQContent(String FAQContent) {
        this.FAQContent = FAQContent;
    }

    public void setFAQDetails(String FAQDetails) {
        this.FAQDetails = FAQDetails;
    }

    public void setFAQTitle(boolean FAQTitle) {
        isFAQTitle = FAQTitle;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // The flag is written as a single byte, 1 or 0, and the Parcel constructor reads any
        // non-zero byte back as true.
        parcel.writeByte((byte) (this.isFAQTitle ? 1 : 0));
        parcel.writeString(FAQContent);
        parcel.writeString(FAQDetails);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FAQsBean(Parcel in) {
        isFAQTitle = in.readByte() != 0;
        FAQContent = in.readString();
        FAQDetails = in.readString();
    }

    public static final Creator<FAQsBean> CREATOR = new Creator<FAQsBean>() {
        @Override
        public FAQsBean createFromParcel(Parcel in) {
            return new FAQsBean(in);
        }

        @Override
        public FAQsBean[] newArray(int size) {
            return new FAQsBean[size];
        }
    };
}
