/*
 * Wraps a CaptionPagObject as an editor text item. Angle, bounds, replaceable text and timing are
 * passed through to the caption, and its float start and end are converted with Utils into the int
 * values the ITracker side uses. The wrapper adds its own add-text, anim-template, style-id and
 * sticker values on top of the WordBaseExt fields. writeToParcel and the Parcel constructor share
 * one fixed field order, headed by a tag string and a version number; version 2 appends the
 * sticker flag. copy wraps a new CaptionPagObject built from the current one and keeps the same
 * id.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionPagObject;
import com.alvaza.models.caption.ReplaceableText;

import java.util.ArrayList;

/**
 * PAG动画文字信息
 */
@Keep
public class WordPagCaptionInfoExt extends WordBaseExt implements Parcelable, ITracker, IPip {
    /**
     * Written first in every parcel, and a parcel whose first string differs is rejected. The
     * simple class name is part of the tag, so renaming the class makes existing parcels fall back
     * to an empty caption.
     */
    private static final String VERSION_TAG = "250630" + WordPagCaptionInfoExt.class.getSimpleName();
    /**
     * Raise this when fields are appended to writeToParcel. The Parcel constructor should read new
     * fields only when the stored version is at least the new value, as it does for isPagSticker
     * at version 2.
     */
    private static final int VERSION = 2;
    /**
     * Nearly every accessor delegates here. The public constructor refuses null but
     * setCaptionPagObject accepts it, which is why the accessors check for null.
     */
    private CaptionPagObject mCaptionPagObject;
    private int isAnimTemplate = 1;
    /**
     * Stays -1 until setStyleId is called. It is kept on the wrapper, not on the caption, and is
     * carried by both the parcel and copy.
     */
    private int mStyleId = -1;
    private int mIsAddText = 0;
    private boolean isPagSticker = false;

    public WordPagCaptionInfoExt(CaptionPagObject captionObject) {
        if (captionObject == null) {
            throw new IllegalArgumentException("CaptionPagObject cannot be null");
        }
        this.mCaptionPagObject = captionObject;
        // Each new wrapper gets a fresh id from Utils.getNanoSuffix; copy overwrites it
        // afterwards.
        mId = Utils.getNanoSuffix();
    }

    public int getAddText() {
        return mIsAddText;
    }

    public void setAddText(int addText) {
        this.mIsAddText = addText;
    }

    @Override
    public float getAngle() {
        if (mCaptionPagObject != null) {
            return mCaptionPagObject.getAngle();
        }
        return 0f;
    }

    public int getAnimTemplate() {
        return isAnimTemplate;
    }

    public void setAnimTemplate(int animTemplate) {
        this.isAnimTemplate = animTemplate;
    }

    @Override
    public RectF getShowRectF() {
        if (mCaptionPagObject != null) {
            return mCaptionPagObject.getShowRectF();
        }
        // Callers must handle null here when no caption is set.
        return null;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setCaptionPagObject(CaptionPagObject caption) {
        this.mCaptionPagObject = caption;
    }

    public boolean isPagSticker() {
        return isPagSticker;
    }

    public void setPagSticker(boolean pag_sticker) {
        this.isPagSticker = pag_sticker;
    }

    public CaptionPagObject getPagCaption() {
        return mCaptionPagObject;
    }

    public ReplaceableText getPagCaptionItem() {
        if (mCaptionPagObject != null) {
            return mCaptionPagObject.getReplaceableItem();
        }
        return null;
    }

    public ArrayList<ReplaceableText> getSparseText() {
        if (mCaptionPagObject != null) {
            return mCaptionPagObject.getSparseText();
        }
        // Returns null, not an empty list, when there is no caption.
        return null;
    }

    @Override
    public Pip getPip() {
        // The caption itself serves as the Pip, so changes made through the Pip act on the same
        // object this wrapper holds.
        return mCaptionPagObject;
    }

    @Override
    public void setVirtualVideo(VirtualVideo video, final VirtualVideoView videoView) {
        // An InvalidArgumentException from the caption is caught here and not passed on to the
        // caller.
        try {
            if (mCaptionPagObject != null) {
                mCaptionPagObject.setVirtualVideo(video, videoView);
            }
        } catch (InvalidArgumentException e) {

        }
    }

    public WordPagCaptionInfoExt(Parcel in) {
        String tag = in.readString();
        int version = in.readInt();
        // A missing or different tag, or a version below 1, stops reading at once. The object gets
        // an empty CaptionPagObject, and every other field keeps its initializer or default,
        // including mId.
        if (!VERSION_TAG.equals(tag) || version < 1) {
            mCaptionPagObject = new CaptionPagObject();
            return;
        }
        // From here on, each read must match writeToParcel in type and order; one skipped or
        // reordered field shifts every later value.
        mIsAddText = in.readInt();
        mStyleId = in.readInt();
        isAnimTemplate = in.readInt();
        bMeasureImmediately = in.readByte() != 0;
        mCategory = in.readString();
        mResourceId = in.readString();
        mLocalPath = in.readString();
        mUrl = in.readString();
        mIcon = in.readString();
        mTemplateShowRectF = in.readParcelable(RectF.class.getClassLoader());
        mContentList = new ArrayList<>();
        in.readStringList(mContentList);
        // The maps are filled into the instances the fields already hold, using AnimInfo's class
        // loader for the values.
        in.readMap(mAnimInList, AnimInfo.class.getClassLoader());
        in.readMap(mAnimOutList, AnimInfo.class.getClassLoader());
        in.readMap(mAnimGroupList, AnimInfo.class.getClassLoader());
        in.readMap(mCaptionStyleMap, AnimInfo.class.getClassLoader());
        onlyone = in.readByte() != 0;
        mTrackRectF = in.readParcelable(RectF.class.getClassLoader());
        mIsTemplate = in.readByte() != 0;
        mThemeId = in.readInt();
        mPreviousTimeFrom = in.readInt();
        // Reads back the long that writeToParcel always writes as 0. The value is dropped, but the
        // read keeps the position aligned.
        in.readLong();
        mCoverTemplate = in.readByte() != 0;
        isEnableTracking = in.readByte() != 0;
        mTempColor = in.readInt();
        mIsExtractWord = in.readByte() != 0;
        mIdentifierScene = in.readString();
        speechPath = in.readString();
        mIsCV = in.readByte() != 0;
        mIdentifier = in.readString();
        mGroupId = in.readInt();
        mHideDashed = in.readByte() != 0;
        recoverScale = in.readFloat();
        mFontSize = in.readByte() == 0 ? false : true;
        mBubblePath = in.readString();
        // mId is taken from the parcel here, so a restored item keeps the id it had when written.
        mId = in.readInt();
        mBubbleCategory = in.readString();
        mBubbleResourceId = in.readString();
        mLevel = in.readInt();
        mCaptionPagObject = in.readParcelable(CaptionPagObject.class.getClassLoader());
        // Parcels written with version 1 end before this byte, so isPagSticker stays false for
        // them.
        if (version >= 2) {
            isPagSticker = in.readByte() != 0;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VERSION_TAG);
        // Tag and version come first so the reader can reject foreign data before reading any
        // field.
        dest.writeInt(VERSION);
        dest.writeInt(mIsAddText);
        dest.writeInt(mStyleId);
        dest.writeInt(isAnimTemplate);
        dest.writeByte((byte) (bMeasureImmediately ? 1 : 0));
        dest.writeString(mCategory);
        dest.writeString(mResourceId);
        dest.writeString(mLocalPath);
        dest.writeString(mUrl);
        dest.writeString(mIcon);
        dest.writeParcelable(mTemplateShowRectF, flags);
        dest.writeStringList(mContentList);
        dest.writeMap(mAnimInList);
        dest.writeMap(mAnimOutList);
        dest.writeMap(mAnimGroupList);
        dest.writeMap(mCaptionStyleMap);
        dest.writeByte((byte) (onlyone ? 1 : 0));
        dest.writeParcelable(mTrackRectF, flags);
        dest.writeByte((byte) (mIsTemplate ? 1 : 0));
        dest.writeInt(mThemeId);
        dest.writeInt(mPreviousTimeFrom);
        // Always 0; it is written so that the reader's readLong stays in step.
        dest.writeLong(0);
        dest.writeByte((byte) (mCoverTemplate ? 1 : 0));
        dest.writeByte((byte) (isEnableTracking ? 1 : 0));
        dest.writeInt(mTempColor);
        dest.writeByte((byte) (mIsExtractWord ? 1 : 0));
        dest.writeString(mIdentifierScene);
        dest.writeString(speechPath);
        dest.writeByte((byte) (mIsCV ? 1 : 0));
        dest.writeString(mIdentifier);
        dest.writeInt(mGroupId);
        dest.writeByte((byte) (mHideDashed ? 1 : 0));
        dest.writeFloat(recoverScale);
        dest.writeByte((byte) (mFontSize ? 1 : 0));
        dest.writeString(mBubblePath);
        dest.writeInt(mId);
        dest.writeString(mBubbleCategory);
        dest.writeString(mBubbleResourceId);
        dest.writeInt(mLevel);
        dest.writeParcelable(mCaptionPagObject, flags);
        // Appended last for version 2. Any new field must go after this line and raise VERSION.
        dest.writeByte((byte) (isPagSticker ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WordPagCaptionInfoExt> CREATOR = new Creator<WordPagCaptionInfoExt>() {
        @Override
        public WordPagCaptionInfoExt createFromParcel(Parcel in) {
            return new WordPagCaptionInfoExt(in);
        }

        @Override
        public WordPagCaptionInfoExt[] newArray(int size) {
            return new WordPagCaptionInfoExt[size];
        }
    };

    @Override
    public void offset(float offsetTime) {
        // Negative offsets are ignored. Both ends move by offsetTime on the caption's float
        // timeline, so start 1.0 and end 3.0 with offset 0.5 become 1.5 and 3.5. Only start is
        // clamped at 0, which matters only if it was already negative.
        if (mCaptionPagObject != null && offsetTime >= 0) {
            float start = mCaptionPagObject.getStart();
            float end = mCaptionPagObject.getEnd();
            start += offsetTime;
            end += offsetTime;
            start = Math.max(0, start);
            mCaptionPagObject.setTimeline(start, end);
        }
    }

    @Override
    public void setTimeline(int startTime, int endTime) {
        // Calls with a negative start, or an end before the start, are ignored without error, e.g.
        // (2000, 1000); equal values pass. Both ints go through Utils.intMillisToSeconds before
        // reaching the caption.
        if (mCaptionPagObject != null && startTime >= 0 && endTime >= startTime) {
            mCaptionPagObject.setTimeline(Utils.intMillisToSeconds(startTime), Utils.intMillisToSeconds(endTime));
        }
    }

    @Override
    public void refresh() {
        refresh(false);
    }

    @Override
    public void refresh(boolean updateWH) {
        if (mCaptionPagObject != null) {
            mCaptionPagObject.refresh(true);
        }
    }

    @Override
    public void refreshMeasuring() {
        if (mCaptionPagObject != null) {
            mCaptionPagObject.refreshMeasuring();
        }
    }

    @Override
    public int getStart() {
        if (mCaptionPagObject != null) {
            // The caption's float times go through Utils.floatToMillis to give the int values
            // ITracker callers use; the result is 0 without a caption.
            return Utils.floatToMillis(mCaptionPagObject.getStart());
        }
        return 0;
    }

    @Override
    public int getEnd() {
        if (mCaptionPagObject != null) {
            return Utils.floatToMillis(mCaptionPagObject.getEnd());
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mCaptionPagObject != null) {
            // The span is computed on the caption's floats first, so the conversion is applied
            // once to the difference rather than to each end separately.
            return Utils.floatToMillis(mCaptionPagObject.getEnd() - mCaptionPagObject.getStart());
        }
        return 0;
    }

    @Override
    public void setStyleId(int mStyleId) {
        this.mStyleId = mStyleId;
    }

    @Override
    public int getStyleId() {
        return mStyleId;
    }

    @Override
    public String toString() {
        // Only the base fields are printed; the caption and this class's own flags do not appear.
        return "PagInfoExt{" +
                "super=" + super.toString() +
                '}';
    }

    @Override
    public WordPagCaptionInfoExt copy() {
        // 确保 mCaptionPagObject 不为空
        if (mCaptionPagObject == null) {
            throw new IllegalStateException("CaptionPagObject cannot be null when creating a copy");
        }
        
        // A new CaptionPagObject is built from the current one, so the copy does not hold the same
        // caption instance.
        CaptionPagObject caption = new CaptionPagObject(mCaptionPagObject);
        WordPagCaptionInfoExt info = new WordPagCaptionInfoExt(caption);
        info.isAnimTemplate = isAnimTemplate;
        info.mIsAddText = this.mIsAddText;
        info.mStyleId = this.mStyleId;
        // Overwrites the fresh id from the constructor, so the copy keeps the original's id. Only
        // the fields set here are carried over; WordBaseExt fields such as mCategory are not set
        // by copy.
        info.mId = this.mId;
        info.setPagSticker(this.isPagSticker);
        return info;
    }

    public String getText(int index) {
        if (mCaptionPagObject != null) {
            return mCaptionPagObject.getText(index);
        }
        // Returns an empty string, not null, when there is no caption.
        return "";
    }

}
