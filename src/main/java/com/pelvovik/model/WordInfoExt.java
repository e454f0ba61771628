/*
 * Represents one caption word on a timeline and carries it across the Android Parcel boundary with
 * a version tag. An instance can be filled in four ways: from an older WordInfo through
 * setOldWord, from a WordTemplateInfo, as a copy of another WordBaseExt, or by reading a Parcel.
 * writeToParcel and the Parcel constructor must stay in step field for field, since each read
 * consumes the next written value in order. The deprecated single-value animation, style and font
 * fields are still parcelled, and for data older than version 20 they are moved into index 0 of
 * the per-index maps.
 */
package com.pelvovik.model;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.pelvovik.model.caption.CaptionItemStyle;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.net.SubUtils;
import com.alvaza.models.FlipType;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文字结构
 */
@Keep
public class WordInfoExt extends WordBaseExt implements Parcelable, com.pelvovik.listener.ITimeLine, Comparable<WordInfoExt> {
    /**
     * Marker written first into every parcel; the reader takes the versioned layout only when the
     * first string equals it exactly, and anything else yields an empty caption object.
     */
    private static final String VER_TAG = "210715WordInfoExt";
    /**
     * Current layout version. A new field has to be written right after VER and read in a new
     * highest-version block at the top of the Parcel constructor, with this number raised.
     */
    private static final int VER = 22;

    /**
     * Required by Parcelable; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<WordInfoExt> CREATOR = new Creator<WordInfoExt>() {
        @Override
        public WordInfoExt createFromParcel(Parcel in) {
            return new WordInfoExt(in);
        }

        @Override
        public WordInfoExt[] newArray(int size) {
            return new WordInfoExt[size];
        }
    };

    public WordInfoExt() {
    }

    @Deprecated
    public AnimInfo getRecoverInAnim() {
        return recoverInAnim;
    }

    @Deprecated
    public AnimInfo getRecoverOutAnim() {
        return recoverOutAnim;
    }

    /**
     * Converts an old WordInfo into this caption form and returns true only when the style id
     * resolves to a StyleInfo with a non-empty local path. The id, bubble category and resource,
     * level, timeline and a text label are set before that check, so they remain set even when
     * false is returned.
     */
    public boolean setOldWord(@NonNull WordInfo oldInfo) {
        CaptionObject captionObject = oldInfo.getCaptionObject();
        mId = oldInfo.getId();
        mBubbleCategory = oldInfo.getSortId();
        mBubbleResourceId = oldInfo.getResourceId();
        mLevel = oldInfo.getLevel();
        setTimeline(oldInfo.getStart(), oldInfo.getEnd());
        CaptionItem captionItem = new CaptionItem();
        captionItem.setTextContent(oldInfo.getInputText());
        mCaptionExtObject.addLabel(captionItem);
        // The StyleInfo found here has its category and resource id set from the old word and is
        // saved back through updateStyleInfo, so later lookups of the same style see the bubble it
        // now belongs to.
        StyleInfo styleInfo = SubUtils.getInstance().getStyleInfo(oldInfo.getStyleId());
        if (styleInfo != null && !TextUtils.isEmpty(styleInfo.mlocalpath)) {
            setBubble(oldInfo.getSortId(), oldInfo.getResourceId(), styleInfo.mlocalpath);
            styleInfo.category = oldInfo.getSortId();
            styleInfo.resourceId = oldInfo.getResourceId();
            SubUtils.getInstance().updateStyleInfo(styleInfo);
            setRecoverScale(oldInfo.getDisf());
            // The old rotation is stored with its sign flipped.
            mCaptionExtObject.setRotateCaption(-captionObject.getRotateCaption());
            mCaptionExtObject.setOriginalRectF(null, captionObject.getShowRectF());
            captionItem.setShowRect(new RectF(0, 0, 0, 0));
            captionItem.setTextColor(oldInfo.getInputTextColor());
            captionItem.setBackgroundColor(oldInfo.getBackground());
            captionItem.setFontSize(CommonStyleUtils.DEFAULT_FONT_SIZE);
            String fontFile = captionObject.getFontFilePath();
            captionItem.setFontFile(fontFile);
            captionItem.setBold(oldInfo.isBold());
            captionItem.setItalic(oldInfo.isItalic());
            int alignment = captionObject.getTextAlignment();
            captionItem.setAlignment(alignment, alignment);
            captionItem.setAlpha(oldInfo.getInputTextColorAlpha());

            // Shadow and outline both derive their size from the old shadow width: a width of 20
            // gives 2.0 for the shadow and 4.0 for the outline.
            if (oldInfo.isShadow()) {
                captionItem.setShadow(oldInfo.getShadowColor(), 0.5f, oldInfo.getShadowWidth() / 10.0f, 45.0f);
            }

            // An outline is enabled only when the old stroke color is non-zero, and switched off
            // explicitly otherwise.
            if (oldInfo.getStrokeColor() != 0) {
                captionItem.setOutline(true);
                captionItem.setOutlineColor(oldInfo.getStrokeColor());
                captionItem.setOutlineWidth(oldInfo.getShadowWidth() / 5.0f);
            } else {
                captionItem.setOutline(false);
            }

            mFontSize = true;

            return true;
        }

        return false;
    }

    /**
     * Takes style id, animations, text, flower and the caption item's look from another word,
     * setting each attribute on the item returned by this word's own getCaptionItem, while this
     * word's timing is kept.
     */
    public void setWordInfoExt(WordBaseExt word) {
        setStyleId(word.getStyleId());

        copyAnim(word);

        setText(word.getText());
        setFlower(word.getFlower());

        CaptionItem Item = word.getCaptionItem();
        getCaptionItem().setTextColor(Item.getTextColor());
        getCaptionItem().setFontFile(Item.getFontFile());
        getCaptionItem().setBold(Item.isBold());
        getCaptionItem().setItalic(Item.isItalic());
        getCaptionItem().setUnderline(Item.isUnderline());
        getCaptionItem().setOutline(Item.isOutline());
        getCaptionItem().setOutlineColor(Item.getOutlineColor());
        getCaptionItem().setOutlineWidth(Item.getOutlineWidth());
        getCaptionItem().setOutLineAlpha(Item.getOutLineAlpha());
        getCaptionItem().setShadow(Item.isShadow());
        getCaptionItem().setShadowAlpha(Item.getShadowAlpha());
        getCaptionItem().setAlpha(Item.getAlpha());
        getCaptionItem().setLineSpacing(Item.getLineSpacing());
        getCaptionItem().setWordKerning(Item.getWordKerning());
        // A background and a curved degree are exclusive here: with a background its copy is taken
        // and the curved degree becomes NaN, without one the source's curved degree is used.
        if (Item.getBackground() != null) {
            getCaptionItem().setBackground(Item.getBackground().copy());
            getCaptionItem().setCurvedDegree(Float.NaN);
        } else {
            getCaptionItem().setBackground(null);
            getCaptionItem().setCurvedDegree(Item.getCurvedDegree());

        }
        getCaptionItem().setGlowConfig(Item.getGlowConfig() != null ? Item.getGlowConfig().copy() : null);
        // Reapplies this word's own source range rather than the other word's, so the copy does
        // not move on the timeline.
        setSrcTimeLine(mSrcLineFrom, mSrcLineTo);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written newest-version first, matching the descending version checks in the
        // Parcel constructor.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeInt(mTrackId);
        dest.writeByte(bMeasureImmediately ? (byte) 1 : (byte) 0);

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

        dest.writeByte(onlyone ? (byte) 1 : (byte) 0);
        dest.writeParcelable(mTrackRectF, flags);
        dest.writeByte(mIsTemplate ? (byte) 1 : (byte) 0);
        dest.writeInt(mThemeId);
        dest.writeInt(mPreviousTimeFrom);
        // This zero long fills the slot the reader skips for version 15 and above; dropping it
        // would shift every later field.
        dest.writeLong(0);
        dest.writeByte(mCoverTemplate ? (byte) 1 : (byte) 0);
        dest.writeParcelable(mFontInfo, flags);
        dest.writeByte(isEnableTracking ? (byte) 1 : (byte) 0);
        dest.writeInt(mTempColor);
        dest.writeByte(mIsExtractWord ? (byte) 1 : (byte) 0);
        dest.writeInt(mTTFId);
        dest.writeInt(mStyleId);
        dest.writeString(mIdentifierScene);
        dest.writeString(speechPath);
        dest.writeByte(mIsCV ? (byte) 1 : (byte) 0);
        dest.writeString(mIdentifier);
        dest.writeInt(mGroupId);
        dest.writeByte(mHideDashed ? (byte) 1 : (byte) 0);
        dest.writeFloat(recoverScale);//单个移动后的缩放比率
        dest.writeByte(mFontSize ? (byte) 1 : (byte) 0);
        dest.writeParcelable(recoverInAnim, flags);
        dest.writeParcelable(recoverOutAnim, flags);
        dest.writeString(mBubblePath);
        dest.writeParcelable(mFlower, flags);
        // The flip type travels as its ordinal, with -1 for null; the reader turns -1 or any
        // out-of-range index back into null.
        dest.writeInt(null == mFlipType ? -1 : mFlipType.ordinal());
        dest.writeParcelable(mAnimIn, flags);
        dest.writeParcelable(mAnimOut, flags);
        dest.writeParcelable(mAnimGroup, flags);
        dest.writeMap(mAnimList);
        dest.writeInt(mId);
        dest.writeString(mBubbleCategory);
        dest.writeString(mBubbleResourceId);
        dest.writeInt(mLevel);
        // The deprecated fields from mFlower to mLevel and the caption object are read
        // unconditionally after the versioned blocks, so they must stay last in this order.
        dest.writeParcelable(mCaptionExtObject, flags);
    }

    @Override
    public WordInfoExt copy() {
        // Delegates to the WordBaseExt copy constructor.
        return new WordInfoExt(this);
    }

    @Deprecated
    private final HashMap<Integer, AnimInfo> mAnimList = new HashMap<>();
    @Deprecated
    private transient FlipType mFlipType = FlipType.FLIP_TYPE_NONE;
    @Deprecated
    private transient int mTTFId = -1;
    @Deprecated
    private int mStyleId = -1;//样式ID
    @Deprecated
    private FontInfo mFontInfo;
    @Deprecated
    private AnimInfo recoverInAnim;//单个移动前的入场动画
    @Deprecated
    private AnimInfo recoverOutAnim;//单个移动前的出场动画
    @Deprecated
    private transient Flower mFlower;
    @Deprecated
    private AnimInfo mAnimIn, mAnimOut, mAnimGroup;

    public WordInfoExt(WordBaseExt word) {
        super(word);
    }

    //构造函数
    public WordInfoExt(WordTemplateInfo templateInfo) {
        mCaptionExtObject = new CaptionExtObject(templateInfo.getCaption());
        mId = templateInfo.getId();
        mBubbleCategory = null;
        mBubbleResourceId = null;
        mBubblePath = null;
        mLevel = templateInfo.getLevel();
        mPreviewAsp = templateInfo.getPreviewAsp();
        copyLast(templateInfo);
        // Cleared after copyLast, so any styles that step placed in the map are dropped.
        mCaptionStyleMap.clear();
        mHideDashed = false;
        setTemplate(templateInfo.mTemplateShowRectF, templateInfo.mContentList);
        setRecoverScale(templateInfo.recoverScale);
        mFontSize = templateInfo.mFontSize;
        onlyone = false;
        mIdentifier = null;
        mGroupId = 0;
        mIsExtractWord = false;
        speechPath = templateInfo.getSpeechPath();
        mIdentifierScene = templateInfo.mIdentifierScene;
        mCoverTemplate = false;
        // Stays at 0,0 when the template caption has no parent size.
        parentSize = new Point();
        if (templateInfo.getCaption().getParentSize() != null) {
            parentSize.set(templateInfo.getCaption().getParentSize().x, templateInfo.getCaption().getParentSize().y);
        }
        mTrackRectF = null;
        copyAnim(templateInfo);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them, skipping blocks that a lower
     * version did not contain. Version 19, for example, skips the track id, measure flag and the
     * whole version-20 block and starts at onlyone.
     */
    public WordInfoExt(Parcel in) {
        String ver = in.readString();
        int version = 0;
        if (VER_TAG.equals(ver)) {
            version = in.readInt();
            if (version >= 22) {
                mTrackId = in.readInt();
            }
            if (version >= 21) {
                bMeasureImmediately = in.readByte() != 0;
            }
            if (version >= 20) {
                mCategory = in.readString();
                mResourceId = in.readString();
                mLocalPath = in.readString();
                mUrl = in.readString();
                mIcon = in.readString();
                mTemplateShowRectF = in.readParcelable(RectF.class.getClassLoader());
                mContentList = new ArrayList<>();
                in.readStringList(mContentList);
                in.readMap(mAnimInList, getClass().getClassLoader());
                in.readMap(mAnimOutList, getClass().getClassLoader());
                in.readMap(mAnimGroupList, getClass().getClassLoader());
                in.readMap(mCaptionStyleMap, getClass().getClassLoader());
            }
            if (version >= 19) {
                onlyone = in.readByte() != 0;
            }
            if (version >= 18) {
                mTrackRectF = in.readParcelable(RectF.class.getClassLoader());
            }
            if (version >= 17) {
                mIsTemplate = in.readByte() != 0;
                mThemeId = in.readInt();
            }
            if (version >= 16) {
                mPreviousTimeFrom = in.readInt();
            }
            if (version >= 15) {
                in.readLong();//废弃
            }
            if (version >= 14) {
                mCoverTemplate = in.readByte() != 0;
            }
            if (version >= 13) {
                mFontInfo = in.readParcelable(FontInfo.class.getClassLoader());
            }
            if (version >= 12) {
                isEnableTracking = in.readByte() != 0;
            }
            if (version >= 11) {
                mTempColor = in.readInt();
            }
            if (version >= 10) {
                mIsExtractWord = in.readByte() != 0;
            }
            if (version >= 9) {
                mTTFId = in.readInt();
            }
            if (version >= 8) {
                mStyleId = in.readInt();
            }
            if (version >= 7) {
                mIdentifierScene = in.readString();
                speechPath = in.readString();
            }
            if (version >= 6) {
                mIsCV = in.readByte() != 0;
            }
            if (version >= 5) {
                mIdentifier = in.readString();
                mGroupId = in.readInt();
            }
            if (version >= 4) {
                mHideDashed = in.readByte() != 0;
            }
            if (version >= 3) {
                recoverScale = in.readFloat();
                mFontSize = in.readByte() != 0;
                recoverInAnim = in.readParcelable(AnimInfo.class.getClassLoader());
                recoverOutAnim = in.readParcelable(AnimInfo.class.getClassLoader());
            }
            if (version >= 2) {
                mBubblePath = in.readString();
            }
            mFlower = in.readParcelable(Flower.class.getClassLoader());
            int index = in.readInt();
            // FlipType.values() is indexed only after the bounds check, so corrupted or newer
            // ordinals become null instead of throwing.
            mFlipType = index < 0 || index >= FlipType.values().length ? null : FlipType.values()[index];
            mAnimIn = in.readParcelable(AnimInfo.class.getClassLoader());
            mAnimOut = in.readParcelable(AnimInfo.class.getClassLoader());
            mAnimGroup = in.readParcelable(AnimInfo.class.getClassLoader());
            in.readMap(mAnimList, getClass().getClassLoader());
            mId = in.readInt();
            mBubbleCategory = in.readString();
            mBubbleResourceId = in.readString();
            mLevel = in.readInt();
            mCaptionExtObject = in.readParcelable(CaptionExtObject.class.getClassLoader());
        } else {
            // With an unrecognised tag nothing else is read and version stays 0, so the migration
            // below still runs using the field defaults.
            mCaptionExtObject = new CaptionExtObject();
        }
        // 旧版本数据：迁移到按索引存储的动画和样式
        if (version < 20) {
            mAnimInList.put(0, mAnimIn);
            mAnimOutList.put(0, mAnimOut);
            mAnimGroupList.put(0, mAnimGroup);
            CaptionItemStyle style = new CaptionItemStyle();
            style.setStyleId(mStyleId);
            style.setFontInfo(mFontInfo);
            mCaptionStyleMap.put(0, style);
        }
    }

    @Override
    public int compareTo(WordInfoExt info) {
        // Orders by timeline start in ms, ascending; the caption list is sorted after a time change.
        return info != null ? getStart() - info.getStart() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Moves the caption along the timeline by the given milliseconds. */
    public void offTimeLine(int offset) {
        offset(offset / 1000f);
    }
}
