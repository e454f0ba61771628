/*
 * A caption model that keeps three maps of animations per caption line (karaoke, particle and
 * other), keyed by line index, and pushes them to rendering through AnimApplyHelper each time they
 * change. setAnim and clearCustomAnim change the maps and then re-apply that line, and the copy
 * constructor copies the maps and re-applies every caption line. writeToParcel writes a tag and a
 * version number, then field groups from newest to oldest. The Parcel constructor reads the groups
 * back in that same order, skipping any group newer than the stored version, so both sequences
 * must stay in step.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.pelvovik.fragment.subtitle.effect.CaptionAnimType;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.handler.caption.AnimApplyHelper;
import com.alvaza.models.caption.CaptionExtObject;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class WordCaptionInfoExt extends WordBaseExt implements Parcelable, ITracker, IPip {
    private static final String TAG = "WordCaptionInfoExt";

    /**
     * The tag identifies parcels written by this class, and the constructor compares it before
     * reading anything else. VER is written next, and each read group is gated on it, so a new
     * field needs a higher VER, a write at the top of writeToParcel and a matching read at the top
     * of the constructor.
     */
    private static final String VER_TAG = "240718WordCaptionExt";
    private static final int VER = 25;

    //卡拉ok
    public final HashMap<Integer, AnimInfo> mAnimKtvList = new HashMap<>();
    //粒子
    public final HashMap<Integer, AnimInfo> mAnimParticleList = new HashMap<>();
    //其他动画
    public final HashMap<Integer, AnimInfo> mAnimOtherList = new HashMap<>();

    /**
     * Hands this object and the line index to AnimApplyHelper; every map change in this class ends
     * with this call so the line's effects follow the maps.
     */
    public void applyCaptionEffectList(int lineIndex) {
        AnimApplyHelper.applyAnims(this, lineIndex);
    }

    public void clearCustomAnim(int lineIndex) {
        // Stores explicit nulls instead of removing keys, so the index stays present with no
        // animation, and code reading these maps must accept null values.
        mAnimOtherList.put(lineIndex, null);
        mAnimParticleList.put(lineIndex, null);
        mAnimKtvList.put(lineIndex, null);

        applyCaptionEffectList(lineIndex);
    }

    public HashMap<Integer, AnimInfo> getAnimKtvList() {
        return mAnimKtvList;
    }

    public HashMap<Integer, AnimInfo> getAnimOtherList() {
        return mAnimOtherList;
    }

    public HashMap<Integer, AnimInfo> getAnimParticleList() {
        return mAnimParticleList;
    }

    /**
     * Negative indices are ignored. Type 4 replaces only the particle entry; any other type first
     * clears both the karaoke and the other entry for the line. A line therefore holds at most one
     * of karaoke or other, plus an optional particle: setAnim(2, 1, b) then setAnim(2, 3, a)
     * leaves other[2] = null and karaoke[2] = a.
     */
    public void setAnim(int lineIndex, @CaptionAnimType int type, AnimInfo animInfo) {
        if (lineIndex < 0)
            return;

        // 4: particle animation, 3: karaoke animation
        if(type == 4){
            mAnimParticleList.put(lineIndex, animInfo);
        }else {
            mAnimOtherList.put(lineIndex, null);
            mAnimKtvList.put(lineIndex, null);

            if(type == 3)
                mAnimKtvList.put(lineIndex, animInfo);
            else
                mAnimOtherList.put(lineIndex, animInfo);
        }

        applyCaptionEffectList(lineIndex);
    }

    @Override
    public String toString() {
        return "WordCaptionInfoExt{" +
                "super=" + super.toString() +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Tag and version must come first because the constructor reads them before any field to
        // decide what follows.
        parcel.writeString(VER_TAG);
        parcel.writeInt(VER);

        // The particle map is the version-25 group, so it leads the field data, mirroring the
        // first gated read.
        parcel.writeMap(mAnimParticleList);


        parcel.writeInt(mTrackId);
        parcel.writeFloat(mSrcLineFrom);
        parcel.writeFloat(mSrcLineTo);
        parcel.writeByte((byte) (bMeasureImmediately ? 1 : 0));

        // empty placeholders keep the slots of the older format
        HashMap<Integer, AnimInfo> legacyAnimInList = new HashMap<>();
        HashMap<Integer, AnimInfo> legacyAnimOutList = new HashMap<>();
        parcel.writeMap(legacyAnimInList);
        parcel.writeMap(legacyAnimOutList);

        parcel.writeMap(mAnimKtvList);
        parcel.writeMap(mAnimOtherList);

        parcel.writeString(mCategory);
        parcel.writeString(mResourceId);
        parcel.writeString(mLocalPath);
        parcel.writeString(mUrl);
        parcel.writeString(mIcon);
        parcel.writeParcelable(mTemplateShowRectF, i);
        parcel.writeStringList(mContentList);

        parcel.writeMap(mAnimInList);
        parcel.writeMap(mAnimOutList);
        parcel.writeMap(mAnimGroupList);

        parcel.writeMap(mCaptionStyleMap);

        parcel.writeByte((byte) (onlyone ? 1 : 0));
        parcel.writeParcelable(mTrackRectF, i);
        parcel.writeByte((byte) (mIsTemplate ? 1 : 0));
        parcel.writeInt(mThemeId);
        parcel.writeInt(mPreviousTimeFrom);
        // reserved slot, always 0
        parcel.writeLong(0);


        parcel.writeByte((byte) (mCoverTemplate ? 1 : 0));
        parcel.writeByte((byte) (isEnableTracking ? 1 : 0));
        parcel.writeInt(mTempColor);
        parcel.writeByte((byte) (mIsExtractWord ? 1 : 0));
        parcel.writeString(mIdentifierScene);
        parcel.writeString(speechPath);
        parcel.writeByte((byte) (mIsCV ? 1 : 0));


        parcel.writeString(mIdentifier);
        parcel.writeInt(mGroupId);
        parcel.writeByte((byte) (mHideDashed ? 1 : 0));

        parcel.writeFloat(recoverScale);
        parcel.writeByte((byte) (mFontSize ? 1 : 0));
        parcel.writeString(mBubblePath);
        parcel.writeInt(mId);
        parcel.writeString(mBubbleCategory);
        parcel.writeString(mBubbleResourceId);

        parcel.writeInt(mLevel);
        // Last field written, matching the final readParcelable in the constructor.
        parcel.writeParcelable(mCaptionExtObject, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WordCaptionInfoExt> CREATOR = new Creator<WordCaptionInfoExt>() {
        @Override
        public WordCaptionInfoExt createFromParcel(Parcel in) {
            return new WordCaptionInfoExt(in);
        }

        @Override
        public WordCaptionInfoExt[] newArray(int size) {
            return new WordCaptionInfoExt[size];
        }
    };

    public WordCaptionInfoExt() {

    }

    @Override
    public WordCaptionInfoExt copy() {
        return new WordCaptionInfoExt(this);
    }

    /**
     * The base constructor copies the shared fields. The animation maps are copied and re-applied
     * only when the source is this subclass, for line indices 0 to
     * getCaption().getCaptionAll().size() - 1.
     */
    public WordCaptionInfoExt(WordBaseExt src) {
        super(src);
        if (src instanceof WordCaptionInfoExt){
            AnimApplyHelper.copyAnimLists((WordCaptionInfoExt)src, this);

            int size = getCaption().getCaptionAll().size();
            for (int i = 0; i < size; i++)
                applyCaptionEffectList(i);
        }
    }

    /**
     * Without a matching tag nothing more is read; only mCaptionExtObject gets a fresh instance,
     * and every other field keeps its default.
     */
    public WordCaptionInfoExt(Parcel parcel) {
        String ver = parcel.readString();
        if (VER_TAG.equals(ver)) {

            int ext_ver = parcel.readInt();
            // Each check reads a group only if the writer's version contained it. With ext_ver 22,
            // the particle map, track id and source line range are skipped, and reading starts at
            // bMeasureImmediately and continues through every older group.
            if (ext_ver >= 25)
                parcel.readMap(mAnimParticleList, getClass().getClassLoader());
            if (ext_ver >= 24)
                mTrackId = parcel.readInt();
            if (ext_ver >= 23) {
                mSrcLineFrom = parcel.readFloat();
                mSrcLineTo = parcel.readFloat();
            }
            if (ext_ver >= 22)
                bMeasureImmediately = parcel.readByte() != 0;


            if (ext_ver >= 21) {
                // These block-local maps shadow the fields of the same names and take the legacy
                // in/out slots. The reads at the version-20 step later fill the real fields.
                HashMap<Integer, AnimInfo> mAnimInList = new HashMap<>();
                HashMap<Integer, AnimInfo> mAnimOutList = new HashMap<>();
                parcel.readMap(mAnimInList, getClass().getClassLoader());
                parcel.readMap(mAnimOutList, getClass().getClassLoader());

                parcel.readMap(mAnimKtvList, getClass().getClassLoader());
                parcel.readMap(mAnimOtherList, getClass().getClassLoader());

                // migrate an animation stored in the older in/out slots
                if(mAnimOtherList.get(0) == null){
                    AnimInfo animInfo;
                    animInfo = mAnimInList.get(0);
                    if(animInfo != null)
                        mAnimOtherList.put(0,animInfo);
                    else {
                        animInfo = mAnimOutList.get(0);
                        if(animInfo != null)
                            mAnimOtherList.put(0,animInfo);
                    }
                }
            }

            if (ext_ver >= 20) {
                mCategory = parcel.readString();
                mResourceId = parcel.readString();
                mLocalPath = parcel.readString();
                mUrl = parcel.readString();
                mIcon = parcel.readString();
                mTemplateShowRectF = parcel.readParcelable(RectF.class.getClassLoader());

                // readStringList fills an existing list, so a new one is created first.
                mContentList = new ArrayList<>();
                parcel.readStringList(mContentList);

                parcel.readMap(mAnimInList, getClass().getClassLoader());
                parcel.readMap(mAnimOutList, getClass().getClassLoader());
                parcel.readMap(mAnimGroupList, getClass().getClassLoader());

                parcel.readMap(mCaptionStyleMap, getClass().getClassLoader());
            }
            if (ext_ver >= 19){
                onlyone = parcel.readByte() != 0;
            }
            if (ext_ver >= 18) {
                mTrackRectF = parcel.readParcelable(RectF.class.getClassLoader());
            }
            if (ext_ver >= 17) {
                mIsTemplate = parcel.readByte() != 0;
                mThemeId = parcel.readInt();
            }
            if (ext_ver >= 16) {
                mPreviousTimeFrom = parcel.readInt();
            }
            // reserved slot, value ignored
            if (ext_ver >= 15)
                parcel.readLong();
            if (ext_ver >= 14)
                mCoverTemplate = parcel.readByte() != 0;
            if (ext_ver >= 12)
                isEnableTracking = parcel.readByte() != 0;
            if (ext_ver >= 11)
                mTempColor = parcel.readInt();
            if (ext_ver >= 10)
                mIsExtractWord = parcel.readByte() != 0;
            if (ext_ver >= 7) {
                mIdentifierScene = parcel.readString();
                speechPath = parcel.readString();
            }
            if (ext_ver >= 6)
                mIsCV = parcel.readByte() != 0;
            if (ext_ver >= 5) {
                mIdentifier = parcel.readString();
                mGroupId = parcel.readInt();
            }
            if (ext_ver >= 4)
                mHideDashed = parcel.readByte() != 0;

            if (ext_ver >= 3) {
                recoverScale = parcel.readFloat();
                mFontSize = parcel.readByte() != 0;
            }
            if (ext_ver >= 2)
                mBubblePath = parcel.readString();
            // From here on every field is read whatever the version, matching the unconditional
            // tail of writeToParcel.
            mId = parcel.readInt();
            mBubbleCategory = parcel.readString();
            mBubbleResourceId = parcel.readString();

            mLevel = parcel.readInt();
            mCaptionExtObject = parcel.readParcelable(CaptionExtObject.class.getClassLoader());
        } else {
            // An unrecognised parcel still yields a usable object with a non-null extension
            // object.
            mCaptionExtObject = new CaptionExtObject();
        }
    }

}
