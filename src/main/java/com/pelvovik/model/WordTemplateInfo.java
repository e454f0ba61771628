/*
 * Extends the base text template with a speech file path and a recognition flag, and offers its
 * caption as the pip through IPip. copy() builds a new object from url and icon, then overwrites
 * the id and every other field. It copies the rect, content list, caption ext object and animation
 * maps instead of sharing them. The Parcel constructor and writeToParcel carry the same fields in
 * the same order. Each of the three animation maps travels as a count followed by key and value
 * pairs.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionExtObject;
import com.pelvovik.model.caption.BaseTextTemplateInfo;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A text template placed on the timeline: a caption laid out by a template of the library (its
 * file url and icon), with the text the user typed, its speech and whether it came from caption
 * recognition.
 */
public class WordTemplateInfo extends BaseTextTemplateInfo implements IPip, Parcelable {

    private String speechPath;
    private boolean mIsCV;

    /**
     * A new template gets an empty CaptionExtObject and an id from Utils.getNanoSuffix(); copy()
     * then replaces both with the original's.
     */
    public WordTemplateInfo(String url, String icon) {
        super(url, icon);
        mCaptionExtObject = new CaptionExtObject();
        mId = Utils.getNanoSuffix();
    }

    @Override
    public WordTemplateInfo copy() {
        WordTemplateInfo info = new WordTemplateInfo(mUrl, mIcon);
        info.mCategory = mCategory;
        info.mResourceId = mResourceId;
        info.mLocalPath = mLocalPath;
        // Overwrites the fresh id from the constructor, so the copy has the same id as this
        // template.
        info.mId = mId;
        info.mLevel = mLevel;
        info.mPreviewAsp = mPreviewAsp;
        info.mIdentifierScene = mIdentifierScene;
        info.onlyone = onlyone;
        info.recoverScale = recoverScale;
        // The RectF and the content list go into new containers; the strings in the list are
        // shared, since String is immutable.
        info.mTemplateShowRectF = mTemplateShowRectF != null ? new RectF(mTemplateShowRectF) : null;
        info.mContentList = mContentList != null ? new ArrayList<>(mContentList) : null;
        info.mFontSize = mFontSize;
        // A null ext object stays null in the copy instead of keeping the constructor's new empty
        // one.
        info.mCaptionExtObject = mCaptionExtObject != null ? new CaptionExtObject(mCaptionExtObject) : null;
        // Entries are added to the copy's own maps; keys are kept and each value goes through
        // AnimInfo.copy().
        copyAnimList(mAnimInList, info.mAnimInList);
        copyAnimList(mAnimOutList, info.mAnimOutList);
        copyAnimList(mAnimGroupList, info.mAnimGroupList);
        info.speechPath = speechPath;
        info.mIsCV = mIsCV;
        return info;
    }

    private static void copyAnimList(HashMap<Integer, AnimInfo> from, HashMap<Integer, AnimInfo> to) {
        for (Map.Entry<Integer, AnimInfo> entry : from.entrySet()) {
            // A null value stays null instead of having copy() called on it.
            to.put(entry.getKey(), entry.getValue() != null ? entry.getValue().copy() : null);
        }
    }

    @Override
    public Pip getPip() {
        // The pip for this template is its caption, as returned by getCaption().
        return getCaption();
    }

    public String getSpeechPath() {
        return speechPath;
    }

    public void setSpeechPath(String speechPath) {
        this.speechPath = speechPath;
    }

    /**
     * Made by caption recognition.
     */
    public boolean isCV() {
        return mIsCV;
    }

    public void setCV(boolean isCV) {
        mIsCV = isCV;
    }

    protected WordTemplateInfo(Parcel in) {
        mUrl = in.readString();
        mIcon = in.readString();
        mCategory = in.readString();
        mResourceId = in.readString();
        mLocalPath = in.readString();
        mId = in.readInt();
        mLevel = in.readInt();
        mPreviewAsp = in.readFloat();
        mIdentifierScene = in.readString();
        onlyone = in.readByte() != 0;
        recoverScale = in.readFloat();
        mTemplateShowRectF = in.readParcelable(RectF.class.getClassLoader());
        // createStringArrayList returns null when writeStringList wrote a null list, so a null
        // content list comes through as null.
        mContentList = in.createStringArrayList();
        // mFontSize is a boolean stored as one byte.
        mFontSize = in.readByte() != 0;
        mCaptionExtObject = in.readParcelable(CaptionExtObject.class.getClassLoader());
        // The three maps are read in the order In, Out, Group, matching the writeAnimList calls;
        // each read adds entries to the map the field already holds.
        readAnimList(in, mAnimInList);
        readAnimList(in, mAnimOutList);
        readAnimList(in, mAnimGroupList);
        speechPath = in.readString();
        mIsCV = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mIcon);
        dest.writeString(mCategory);
        dest.writeString(mResourceId);
        dest.writeString(mLocalPath);
        dest.writeInt(mId);
        dest.writeInt(mLevel);
        dest.writeFloat(mPreviewAsp);
        dest.writeString(mIdentifierScene);
        dest.writeByte((byte) (onlyone ? 1 : 0));
        dest.writeFloat(recoverScale);
        dest.writeParcelable(mTemplateShowRectF, flags);
        dest.writeStringList(mContentList);
        dest.writeByte((byte) (mFontSize ? 1 : 0));
        dest.writeParcelable(mCaptionExtObject, flags);
        writeAnimList(dest, mAnimInList, flags);
        writeAnimList(dest, mAnimOutList, flags);
        writeAnimList(dest, mAnimGroupList, flags);
        dest.writeString(speechPath);
        dest.writeByte((byte) (mIsCV ? 1 : 0));
    }

    private static void writeAnimList(Parcel dest, HashMap<Integer, AnimInfo> list, int flags) {
        // The count goes first so readAnimList knows how many pairs follow; for example {0: a, 3:
        // null} becomes 2, 0, a, 3, then a null marker.
        dest.writeInt(list.size());
        for (Map.Entry<Integer, AnimInfo> entry : list.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    private static void readAnimList(Parcel in, HashMap<Integer, AnimInfo> list) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            int key = in.readInt();
            // Keys come back as written, and a null AnimInfo written by writeParcelable reads back
            // as null. Pairs arrive in the HashMap's iteration order at write time.
            list.put(key, in.readParcelable(AnimInfo.class.getClassLoader()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WordTemplateInfo> CREATOR = new Creator<WordTemplateInfo>() {
        @Override
        public WordTemplateInfo createFromParcel(Parcel in) {
            return new WordTemplateInfo(in);
        }

        @Override
        public WordTemplateInfo[] newArray(int size) {
            return new WordTemplateInfo[size];
        }
    };
}
