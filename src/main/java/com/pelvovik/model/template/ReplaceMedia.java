/*
 * Describes one replaceable item of a template: its timing, grouping and locking mode, plus the
 * media, background, transition and text data attached to it. It extends BasePictureText and
 * carries that class's addText fields through parceling and copying. Instances travel as
 * Parcelables, and the Parcel constructor must read fields in exactly the order writeToParcel
 * writes them. copy produces a new object that duplicates most nested data. Text is described by a
 * WordBaseExt or a WordTemplateInfo, and getSeek and getText prefer the former when both are set.
 */
package com.pelvovik.model.template;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.BasePictureText;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Transition;

import java.util.ArrayList;

/**
 * 模板支持替换的媒体类
 */

public class ReplaceMedia extends BasePictureText implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, so unparcelling follows the read order
     * defined there.
     */
    public static final Creator<ReplaceMedia> CREATOR = new Creator<ReplaceMedia>() {
        @Override
        public ReplaceMedia createFromParcel(Parcel in) {
            return new ReplaceMedia(in);
        }

        @Override
        public ReplaceMedia[] newArray(int size) {
            return new ReplaceMedia[size];
        }
    };
    private String scene_identifier;

    //视频替换标识
    private String identifier;
    private int group;
    /**
     * Final and set only by the constructors, so an item's replace type cannot change after
     * creation; copy passes it to the new object.
     */
    private final ReplaceType mediaType;
    private int timeLineStart;//在时间轴上的起始时间
    private int duration;//可替换的时间长度
    /**
     * Defaults to LockingNone, but the Parcel constructor sets it to null when -1 was written.
     */
    private LockingType lockingType = LockingType.LockingNone;//锁定类型
    private String name;//显示名字
    private boolean locking;
    private int position = 0;//在模板时间轴上的相对位置
    private MediaObject mediaObject;
    private int backgroundColor;
    private String mCover;//视频替换封面

    /**
     * Holds either a WordInfoExt or a WordCaptionInfoExt; copy handles both, while writeToParcel
     * keeps only the WordInfoExt kind.
     */
    private WordBaseExt mWordInfoExt;//文字替换信息
    private WordTemplateInfo mWordInfoTemplate;//文字替换信息

    private String identifierOther;//文字替换其他标记
    private int segment;//所属情节--
    private int mId;//唯一标识--
    private MediaObject backgroundMedia;//模板背景
    private Transition transitionInfo;//模板转场

    public ReplaceMedia(String identifier, ReplaceType mediaType) {
        this.identifier = identifier;
        this.mediaType = mediaType;
    }

    public ReplaceMedia(ReplaceType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Reads fields in the exact sequence writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read onto the wrong data.
     */
    public ReplaceMedia(Parcel in) {
        scene_identifier = in.readString();
        addTextReplaceType = in.readByte() != 0;
        addTextOriginalImageUrl = in.readString();
        addTextCrop = in.readParcelable(RectF.class.getClassLoader());
        addTextList = in.createTypedArrayList(WordInfoExt.CREATOR);

        mId = in.readInt();
        identifierOther = in.readString();
        segment = in.readInt();
        identifier = in.readString();

        mWordInfoTemplate = in.readParcelable(WordTemplateInfo.class.getClassLoader());
        // Only a WordInfoExt is written, so an object parceled with a WordCaptionInfoExt comes
        // back with this field null.
        mWordInfoExt = in.readParcelable(WordInfoExt.class.getClassLoader());

        timeLineStart = in.readInt();
        mCover = in.readString();
        // Consumes the null parcelable written in the matching slot and discards it, keeping the
        // following reads aligned.
        in.readParcelable(WordInfo.class.getClassLoader());
        transitionInfo = in.readParcelable(Transition.class.getClassLoader());
        backgroundColor = in.readInt();
        backgroundMedia = in.readParcelable(MediaObject.class.getClassLoader());
        mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        position = in.readInt();
        int tmpMediaType = in.readInt();
        // Enums are stored as ordinals, with -1 for null, so reordering the constants of
        // ReplaceType or LockingType changes what earlier parcels decode to.
        mediaType = tmpMediaType == -1 ? null : ReplaceType.values()[tmpMediaType];
        duration = in.readInt();
        group = in.readInt();
        int tmpLockingType = in.readInt();
        lockingType = tmpLockingType == -1 ? null : LockingType.values()[tmpLockingType];
        name = in.readString();
        locking = in.readByte() != 0;
    }

    /**
     * Returns a new item with the same field values. The media object, background media,
     * transition and word extension are duplicated through their own copy methods. The addText
     * list, crop rectangle and word template are assigned as the same references, so changes made
     * to them through either object show in both.
     */
    public ReplaceMedia copy() {
        ReplaceMedia media = new ReplaceMedia(identifier, mediaType);
        media.scene_identifier = scene_identifier;
        media.addTextList = addTextList;
        media.addTextOriginalImageUrl = addTextOriginalImageUrl;
        media.addTextCrop = addTextCrop;
        media.addTextReplaceType = addTextReplaceType;

        media.setMid(mId);
        media.setIdentifierOther(identifierOther);
        media.setSegment(segment);

        media.setDuration(duration);
        media.setGroup(group);
        media.setLockingType(lockingType);
        // setMediaObject runs later and overwrites name with the copied media object's path, so
        // this value survives only when mediaObject is null.
        media.setName(name);
        media.setLocking(locking);
        media.setPosition(position);

        media.setTimeLineStart(timeLineStart);
        if (null != mediaObject)
            media.setMediaObject(mediaObject.copy());
        if (null != backgroundMedia)
            media.setBackgroundMedia(backgroundMedia.copy());
        media.setBackgroundColor(backgroundColor);

        if (null != transitionInfo)
            media.setTransitionInfo(transitionInfo.copy());
        media.setCover(mCover);
        // The casts keep the copy's concrete extension type; an extension of any other subclass is
        // not copied, and the new object's field stays null.
        if (null != mWordInfoExt) {
            if (mWordInfoExt instanceof WordInfoExt) {
                media.setWordInfoExt((WordInfoExt) mWordInfoExt.copy());
            } else if (mWordInfoExt instanceof WordCaptionInfoExt) {
                media.setWordInfoExt((WordCaptionInfoExt) mWordInfoExt.copy());
            }
        }

        if (null != mWordInfoTemplate)
            media.setWordInfoTemplate(mWordInfoTemplate);
        return media;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public MediaObject getBackgroundMedia() {
        return backgroundMedia;
    }

    public String getCover() {
        return mCover;
    }

    public int getDuration() {
        return duration;
    }

    public int getGroup() {
        return group;
    }

    public int getId() {
        return mId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIdentifierOther() {
        return identifierOther;
    }

    public LockingType getLockingType() {
        return lockingType;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }


    public ReplaceType getMediaType() {
        return mediaType;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getScene_identifier() {
        return scene_identifier;
    }

    /**
     * 获取调节点
     *
     * @return 调节点
     */
    public int getSeek() {
        // The seek point is the integer midpoint of the text's start and end, for example start
        // 1000 and end 3001 give 2000; the extension wins over the template, and -1 means no text
        // information is set.
        if (null != mWordInfoExt) {
            return (mWordInfoExt.getStart() + mWordInfoExt.getEnd()) / 2;
        } else if (null != mWordInfoTemplate) {
            return (mWordInfoTemplate.getStart() + mWordInfoTemplate.getEnd()) / 2;
        } else {
            return -1;
        }
    }

    public int getSegment() {
        return segment;
    }

    /**
     * 获取文字替换的文字名称
     *
     * @return 获取文字替换的文字名称
     */
    public String getText() {
        // Uses the same precedence as getSeek and returns null when neither text source is set.
        if (null != mWordInfoExt) {
            return mWordInfoExt.getCaption().getText();
        } else if (null != mWordInfoTemplate) {
            return mWordInfoTemplate.getCaption().getText();
        } else {
            return null;
        }
    }

    public int getTimeLineStart() {
        return timeLineStart;
    }

    public Transition getTransitionInfo() {
        return transitionInfo;
    }

    public WordBaseExt getWordInfoExt() {
        return mWordInfoExt;
    }

    public WordTemplateInfo getWordInfoTemplate() {
        return mWordInfoTemplate;
    }

    public boolean isLocking() {
        return locking;
    }

    /**
     * 是否可以随意选择
     *
     * @return true 可随意选择，false 不可调
     */
    public boolean isNoneLimit() {
        // LockingNone and LockingNone_video both count as free selection; a null lockingType,
        // possible after unparcelling, gives false.
        return lockingType == LockingType.LockingNone || lockingType == LockingType.LockingNone_video;
    }

    /**
     * Two items match when their media type, position and group are equal; identifier, timing and
     * attached content are not compared, and a null argument never matches.
     */
    public boolean isSame(ReplaceMedia replaceMedia) {
        if (null == replaceMedia)
            return false;

        return replaceMedia.getMediaType() == mediaType && replaceMedia.getPosition() == position && group == replaceMedia.getGroup();
    }

    public boolean isWordExt() {
        return null != mWordInfoExt;
    }

    public boolean isWordTemplate() {
        return null != mWordInfoTemplate;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundMedia(MediaObject backgroundMedia) {
        this.backgroundMedia = backgroundMedia;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIdentifierOther(String identifierOther) {
        this.identifierOther = identifierOther;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    public void setLockingType(LockingType lockingType) {
        this.lockingType = lockingType;
    }

    /**
     * A non-null media object also overwrites name with its media path; passing null leaves name
     * unchanged.
     */
    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        if (null != mediaObject)
            name = mediaObject.getMediaPath();
    }

    public void setMid(int mid) {
        mId = mid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setScene_identifier(String scene_identifier) {
        this.scene_identifier = scene_identifier;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public void setTimeLineStart(int timeLineStart) {
        this.timeLineStart = timeLineStart;
    }

    public void setTransitionInfo(Transition transitionInfo) {
        this.transitionInfo = transitionInfo;
    }

    public void setWordInfoExt(WordBaseExt mWordInfoExt) {
        this.mWordInfoExt = mWordInfoExt;
    }

    public void setWordInfoTemplate(WordTemplateInfo mWordInfoTemplate) {
        this.mWordInfoTemplate = mWordInfoTemplate;
    }

    @Override
    public String toString() {
        // Lists the item's own fields but leaves out background media, transition and the
        // inherited addText fields.
        return "ReplaceMedia{" +
                "scene_identifier='" + scene_identifier + '\'' +
                ", identifier='" + identifier + '\'' +
                ", group=" + group +
                ", mediaType=" + mediaType +
                ", timeLineStart=" + timeLineStart +
                ", duration=" + duration +
                ", lockingType=" + lockingType +
                ", name='" + name + '\'' +
                ", locking=" + locking +
                ", position=" + position +
                ", mediaObject=" + mediaObject +
                ", backgroundColor=" + backgroundColor +
                ", mCover='" + mCover + '\'' +
                ", mWordInfoExt=" + mWordInfoExt +
                ", mWordInfoTemplate=" + mWordInfoTemplate +
                ", identifierOther='" + identifierOther + '\'' +
                ", segment=" + segment +
                ", mId=" + mId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel constructor's read order, and the two must
        // change together.
        dest.writeString(scene_identifier);
        dest.writeInt(addTextReplaceType ? 1 : 0);
        dest.writeString(addTextOriginalImageUrl);
        dest.writeParcelable(addTextCrop, flags);
        dest.writeTypedList(addTextList);
        dest.writeInt(mId);
        dest.writeString(identifierOther);
        dest.writeInt(segment);
        dest.writeString(identifier);

        dest.writeParcelable(mWordInfoTemplate, flags);
        if (mWordInfoExt instanceof WordInfoExt) {
            dest.writeParcelable((WordInfoExt) mWordInfoExt, flags);
        } else {
            // Writes a placeholder so the slot still exists when the extension is absent or is a
            // WordCaptionInfoExt.
            dest.writeParcelable(null, flags);
        }

        dest.writeInt(timeLineStart);
        dest.writeString(mCover);
        // A placeholder slot that the Parcel constructor reads and discards.
        dest.writeParcelable(null, flags);
        dest.writeParcelable(transitionInfo, flags);
        dest.writeInt(backgroundColor);
        dest.writeParcelable(backgroundMedia, flags);
        dest.writeParcelable(mediaObject, flags);
        dest.writeInt(position);
        // Enums are written as ordinals, with -1 for null.
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        dest.writeInt(duration);
        dest.writeInt(group);
        dest.writeInt(lockingType == null ? -1 : lockingType.ordinal());
        dest.writeString(name);
        dest.writeByte((byte) (locking ? 1 : 0));
    }

    public boolean isAddTextReplaceType() {
        return addTextReplaceType;
    }

    public String getAddTextOriginalImageUrl() {
        return addTextOriginalImageUrl;
    }

    public RectF getAddTextCrop() {
        return addTextCrop;
    }

    public ArrayList<WordInfoExt> getAddTextList() {
        return addTextList;
    }
}
