/*
 * Holds one timeline sticker's settings and keeps the engine's caption objects in step with them.
 * Setters for alpha, flip and keyframes push each new value to every object already in the list.
 * setTimelineRange, offset and updateTimeLine turn the millisecond range into seconds for each
 * object, then animInfoAll lays the in, out or group animation over the clip's length. Objects
 * join through addSubObject, which gives them the current look, and leave through
 * removeListLiteObject and recycle. The copy constructor and the Parcelable pair carry all private
 * fields, the parcel in one fixed order.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music;
import com.alvaza.BaseVirtual;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker on the timeline: the style it shows (styleId and the network ids of the resource),
 * where it sits in the preview (rectOriginal in pixels of parentWidth x parentHeight, its rotation
 * and the scale disf of the style's own size), its time range in milliseconds and the caption
 * objects that the engine draws it with (one per sticker; StickerExportHandler builds them).
 */
public class StickerInfo extends ZOrderOnTop implements IPip, com.pelvovik.listener.ITimeLine, Parcelable {

    private int id;
    private int start;
    private int end;
    private int level;
    private int styleId;
    private String category;
    private String icon;
    private String resourceId;
    private int stickerType;
    private String faceBitmapPath;
    private String faceKey;
    private int themeId;
    private boolean template;
    private boolean enableTracking;

    private RectF rectOriginal = new RectF();
    private RectF defaultShowRectF;
    private float rotateAngle;
    private float disf = 1;
    /**
     * Defaults to the middle of the preview, (0.5, 0.5).
     */
    private float[] centerxy = new float[]{0.5f, 0.5f};
    private float parentWidth;
    private float parentHeight;
    private float previewAsp;
    /**
     * Starts as FLIP_TYPE_NONE but can become null when a parcel holds -1, so readers of this
     * field must allow null.
     */
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private float alpha = 1;

    /**
     * Defaults to 100; setMixFactor is its only setter.
     */
    private int volume = 100;
    private List<Music.MixFactorPoint> points;

    private AnimInfo inAnimInfo;
    private AnimInfo outAnimInfo;
    private AnimInfo groupAnimInfo;
    private List<AnimationObject> animationList;

    /**
     * Final, so the copy and parcel constructors fill this same list rather than replacing it.
     */
    private final ArrayList<CaptionLiteObject> list = new ArrayList<>();

    public StickerInfo() {
    }

    /**
     * A copy of the settings; the caption objects are copied too.
     */
    public StickerInfo(StickerInfo info) {
        id = info.id;
        start = info.start;
        end = info.end;
        level = info.level;
        styleId = info.styleId;
        category = info.category;
        icon = info.icon;
        resourceId = info.resourceId;
        stickerType = info.stickerType;
        faceBitmapPath = info.faceBitmapPath;
        faceKey = info.faceKey;
        themeId = info.themeId;
        template = info.template;
        enableTracking = info.enableTracking;
        // RectF objects are duplicated so that moving the copy does not move the source.
        rectOriginal = info.rectOriginal != null ? new RectF(info.rectOriginal) : null;
        defaultShowRectF = info.defaultShowRectF != null ? new RectF(info.defaultShowRectF) : null;
        rotateAngle = info.rotateAngle;
        disf = info.disf;
        centerxy = info.centerxy != null ? info.centerxy.clone() : null;
        parentWidth = info.parentWidth;
        parentHeight = info.parentHeight;
        previewAsp = info.previewAsp;
        flipType = info.flipType;
        alpha = info.alpha;
        volume = info.volume;
        // A new list over the same MixFactorPoint elements; the points themselves are shared with
        // the source.
        points = info.points != null ? new ArrayList<>(info.points) : null;
        inAnimInfo = info.inAnimInfo != null ? info.inAnimInfo.copy() : null;
        outAnimInfo = info.outAnimInfo != null ? info.outAnimInfo.copy() : null;
        groupAnimInfo = info.groupAnimInfo != null ? info.groupAnimInfo.copy() : null;
        // Like points, only the list is new; the AnimationObject elements are shared.
        animationList = info.animationList != null ? new ArrayList<>(info.animationList) : null;
        // Each object is copied with its own copy(), so the copy's objects can be reconfigured
        // without touching the source's.
        for (CaptionLiteObject object : info.list) {
            list.add(object.copy());
        }
        shelterId = info.shelterId;
        mIdentifierScene = info.mIdentifierScene;
    }

    @Override
    public StickerInfo copy() {
        return new StickerInfo(this);
    }

    @Override
    public Pip getPip() {
        // Returns null while the list is empty, for example right after recycle.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getTimeLineFrom() {
        return start;
    }

    public int getTimeLineTo() {
        return end;
    }

    /**
     * Negative when end is before start; animInfoAll clamps that case to zero.
     */
    public int getDuration() {
        return end - start;
    }

    /**
     * The time range in milliseconds; the caption objects follow it.
     */
    public void setTimelineRange(long start, long end) {
        // The long values are narrowed to int before being stored.
        this.start = (int) start;
        this.end = (int) end;
        updateTimeLine();
    }

    /**
     * Puts the caption objects on the sticker's time range (in seconds) and lays its animations
     * out again over the new length.
     */
    public void updateTimeLine() {
        for (CaptionLiteObject object : list) {
            // Milliseconds become seconds for the engine, e.g. start 1500 and end 4000 give 1.5f
            // and 4.0f.
            object.setTimelineRange(start / 1000f, end / 1000f);
        }
        // Runs after the range is set because animation placement depends on the new length.
        animInfoAll();
    }

    /**
     * Moves the sticker on the timeline by the given milliseconds.
     */
    public void offset(int offset) {
        // No bounds are applied, e.g. start 1000, end 3000 and offset -500 give 500 and 2500, then
        // setTimelineRange updates the objects.
        setTimelineRange(start + offset, end + offset);
    }

    public void offTimeLine(int offset) {
        offset(offset);
    }

    /**
     * Gives the caption objects the in, out and group animations (a group animation takes the
     * whole length; in runs from the start and out up to the end, each over its own duration).
     * An animation that is not set is removed from them.
     */
    public void animInfoAll() {
        // Length in seconds, floored at zero, e.g. start 2000 and end 5000 give 3.0.
        float duration = Math.max(0, (end - start) / 1000f);
        for (CaptionLiteObject object : list) {
            if (groupAnimInfo != null) {
                // With a group animation the slots the code pairs with in (1) and out (2) are
                // cleared, so only the group one runs.
                object.setAnimation(1, 0, 0);
                object.setAnimation(2, 0, 0);
                // Group spans 0 to duration, so with the 3.0 s example it covers the whole clip.
                object.setAnimation(3, groupAnimInfo.getAnimId(), 0, duration, 0);
            } else {
                object.setAnimation(3, 0, 0);
                if (inAnimInfo != null) {
                    // In starts at 0 and is capped by the clip, e.g. an in duration of 0.5 against
                    // 3.0 ends at 0.5, while 4.0 would be cut to 3.0.
                    object.setAnimation(1, inAnimInfo.getAnimId(), 0,
                            Math.min(inAnimInfo.getAnimDuration(), duration), 0);
                } else {
                    object.setAnimation(1, 0, 0);
                }
                if (outAnimInfo != null) {
                    // Out ends at duration and starts that far back, e.g. out duration 1.0 in a
                    // 3.0 clip runs 2.0 to 3.0, and 4.0 would start at max(0, -1) = 0.
                    object.setAnimation(2, outAnimInfo.getAnimId(),
                            Math.max(0, duration - outAnimInfo.getAnimDuration()), duration, 0);
                } else {
                    object.setAnimation(2, 0, 0);
                }
            }
        }
    }

    public void setAnimationList(List<AnimationObject> animationList) {
        // The same list reference is stored here and handed to each object, so keyframes set
        // before an object exists reach it later through addSubObject.
        this.animationList = animationList;
        for (CaptionLiteObject object : list) {
            object.setAnimationList(animationList);
        }
    }

    public List<AnimationObject> getAnimationList() {
        return animationList;
    }

    /**
     * Drops the keyframe animations of the sticker and of its caption objects.
     */
    public void clearAllKeyFrame() {
        // Has the same effect as setAnimationList(null).
        animationList = null;
        for (CaptionLiteObject object : list) {
            object.setAnimationList(null);
        }
    }

    public List<CaptionLiteObject> getList() {
        // Returns the live list, so callers' changes act on this sticker directly.
        return list;
    }

    public void addSubObject(CaptionLiteObject object) {
        // A new object gets the sticker's current alpha, flip and keyframes before joining. Its
        // time range and in, out and group animations are not set here; updateTimeLine or
        // animInfoAll sets them for the objects in the list.
        object.setAlpha(alpha);
        if (flipType != null) {
            object.setFlipType(flipType);
        }
        if (animationList != null) {
            object.setAnimationList(animationList);
        }
        list.add(object);
    }

    /**
     * Takes the caption objects out of the video.
     */
    public void removeListLiteObject(BaseVirtual video) {
        for (CaptionLiteObject object : list) {
            // The list keeps its objects after they leave the video; recycle is what empties it.
            video.deletePIP(object, true);
        }
    }

    /**
     * Forgets the caption objects; StickerExportHandler builds new ones.
     */
    public void recycle() {
        list.clear();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    public void setCategory(String category, String icon) {
        this.category = category;
        this.icon = icon;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public String getFaceBitmapPath() {
        return faceBitmapPath;
    }

    public void setFaceBitmapPath(String faceBitmapPath) {
        this.faceBitmapPath = faceBitmapPath;
    }

    public String getFaceKey() {
        return faceKey;
    }

    public void setFaceKey(String faceKey) {
        this.faceKey = faceKey;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * Added by a theme.
     */
    public boolean isTheme() {
        // A themeId of 0 means no theme.
        return themeId != 0;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public boolean isEnableTracking() {
        return enableTracking;
    }

    public void setEnableTracking(boolean enableTracking) {
        this.enableTracking = enableTracking;
    }

    public RectF getRectOriginal() {
        return rectOriginal;
    }

    public void setRectOriginal(RectF rectOriginal) {
        // The given RectF itself is stored, so later changes by the caller show up here.
        this.rectOriginal = rectOriginal;
    }

    public RectF getDefaultShowRectF() {
        return defaultShowRectF;
    }

    public void setDefaultShowRectF(RectF defaultShowRectF) {
        this.defaultShowRectF = defaultShowRectF;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public float getDisf() {
        return disf;
    }

    public void setDisf(float disf) {
        this.disf = disf;
    }

    public float[] getCenterxy() {
        return centerxy;
    }

    public void setCenterxy(float[] centerxy) {
        this.centerxy = centerxy;
    }

    public float getParentWidth() {
        return parentWidth;
    }

    public float getParentHeight() {
        return parentHeight;
    }

    public void setParent(float parentWidth, float parentHeight) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
    }

    public float getPreviewAsp() {
        return previewAsp;
    }

    public void setPreviewAsp(float previewAsp) {
        this.previewAsp = previewAsp;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        // The field is set even to null, but each object still gets the value; addSubObject skips
        // a null flip.
        this.flipType = flipType;
        for (CaptionLiteObject object : list) {
            object.setFlipType(flipType);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        for (CaptionLiteObject object : list) {
            object.setAlpha(alpha);
        }
    }

    public int getVolume() {
        return volume;
    }

    public void setMixFactor(int volume) {
        this.volume = volume;
    }

    public List<Music.MixFactorPoint> getPoints() {
        return points;
    }

    public void setPoints(List<Music.MixFactorPoint> points) {
        this.points = points;
    }

    public AnimInfo getInAnimInfo() {
        return inAnimInfo;
    }

    public void setInAnimInfo(AnimInfo inAnimInfo) {
        // Only stored; animInfoAll must run before the objects use it, and the same holds for the
        // out and group setters below.
        this.inAnimInfo = inAnimInfo;
    }

    public AnimInfo getOutAnimInfo() {
        return outAnimInfo;
    }

    public void setOutAnimInfo(AnimInfo outAnimInfo) {
        this.outAnimInfo = outAnimInfo;
    }

    public AnimInfo getGroupAnimInfo() {
        return groupAnimInfo;
    }

    public void setGroupAnimInfo(AnimInfo groupAnimInfo) {
        this.groupAnimInfo = groupAnimInfo;
    }

    protected StickerInfo(Parcel in) {
        // Reads must follow exactly the order of writeToParcel, so any field added to one needs
        // the same place in the other.
        id = in.readInt();
        start = in.readInt();
        end = in.readInt();
        level = in.readInt();
        styleId = in.readInt();
        category = in.readString();
        icon = in.readString();
        resourceId = in.readString();
        stickerType = in.readInt();
        faceBitmapPath = in.readString();
        faceKey = in.readString();
        themeId = in.readInt();
        template = in.readByte() != 0;
        enableTracking = in.readByte() != 0;
        rectOriginal = in.readParcelable(RectF.class.getClassLoader());
        defaultShowRectF = in.readParcelable(RectF.class.getClassLoader());
        rotateAngle = in.readFloat();
        disf = in.readFloat();
        centerxy = in.createFloatArray();
        parentWidth = in.readFloat();
        parentHeight = in.readFloat();
        previewAsp = in.readFloat();
        int flip = in.readInt();
        // -1 marks a null flip; any other value indexes FlipType.values(), so both ends need the
        // same enum order.
        flipType = flip >= 0 ? FlipType.values()[flip] : null;
        alpha = in.readFloat();
        volume = in.readInt();
        // createTypedArrayList gives null when null was written, so a null points list stays null.
        points = in.createTypedArrayList(Music.MixFactorPoint.CREATOR);
        inAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        outAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        groupAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        animationList = in.createTypedArrayList(AnimationObject.CREATOR);
        List<CaptionLiteObject> objects = in.createTypedArrayList(CaptionLiteObject.CREATOR);
        // A parcel that wrote a null list reads back as null, so the list is left empty then.
        if (objects != null) {
            list.addAll(objects);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(level);
        dest.writeInt(styleId);
        dest.writeString(category);
        dest.writeString(icon);
        dest.writeString(resourceId);
        dest.writeInt(stickerType);
        dest.writeString(faceBitmapPath);
        dest.writeString(faceKey);
        dest.writeInt(themeId);
        dest.writeByte((byte) (template ? 1 : 0));
        dest.writeByte((byte) (enableTracking ? 1 : 0));
        dest.writeParcelable(rectOriginal, flags);
        dest.writeParcelable(defaultShowRectF, flags);
        dest.writeFloat(rotateAngle);
        dest.writeFloat(disf);
        dest.writeFloatArray(centerxy);
        dest.writeFloat(parentWidth);
        dest.writeFloat(parentHeight);
        dest.writeFloat(previewAsp);
        // The ordinal is written, or -1 when there is no flip, matching the read in the parcel
        // constructor.
        dest.writeInt(flipType != null ? flipType.ordinal() : -1);
        dest.writeFloat(alpha);
        dest.writeInt(volume);
        dest.writeTypedList(points);
        dest.writeParcelable(inAnimInfo, flags);
        dest.writeParcelable(outAnimInfo, flags);
        dest.writeParcelable(groupAnimInfo, flags);
        dest.writeTypedList(animationList);
        // The caption objects go last, matching their read at the end of the parcel constructor.
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        // No file descriptors are in the parcel, so no content flags are set.
        return 0;
    }

    public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel in) {
            // Builds through the protected parcel constructor, which reads fields in writeToParcel
            // order.
            return new StickerInfo(in);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };

    /**
     * Resource id of the face-cover (shelter) style applied to this sticker. Not parcelled.
     */
    public String shelterId;

    /**
     * Identifier of the scene this sticker is bound to. Not parcelled.
     */
    public String mIdentifierScene;

    /**
     * Returns the public field shelterId, which the copy constructor carries across.
     */
    public String getShelterId() {
        return shelterId;
    }

    public void setShelterId(String shelterId) {
        this.shelterId = shelterId;
    }

    public String getIdentifierScene() {
        return mIdentifierScene;
    }

    /**
     * Sets the public field mIdentifierScene, which copies also keep.
     */
    public void setIdentifierScene(String identifierScene) {
        this.mIdentifierScene = identifierScene;
    }
}
