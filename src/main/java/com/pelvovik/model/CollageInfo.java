package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pelvovik.listener.IMoveToDraft;
import com.pelvovik.listener.ITimeLine;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class CollageInfo extends BasePictureText implements IMoveToDraft<CollageInfo>, ITimeLine, Parcelable, Comparable<CollageInfo>, IPip {

    /**
     * Copy constructor that carries over only the thumbnail path; the media object, id and every
     * other field stay at their defaults, and copy() is the method that duplicates the full state.
     */
    public CollageInfo(CollageInfo collageInfo) {
        thumbPath = collageInfo.thumbPath;
    }

    /**
     * The key is MD5.getMD5 of the media path with the capture mode appended as text, so one file
     * gives a different key for each mode; a missing media object throws here.
     */
    public String getKey(int captureMode) {
        return MD5.getMD5(getMediaObject().getMediaPath()+captureMode);
    }

    /**
     * 滤镜设置 自己负责严谨
     */
    public void changeFilter(VisualFilterConfig config) {
        if (config != null) {
            List<VisualFilterConfig> conFigList = new ArrayList<>();
            List<VisualFilterConfig> cur = getMediaObject().getFilterList();
            // Chroma key branch: start from the current list, drop a head entry with id 0, then
            // replace the first chroma key in place, or insert the new one at the front if there
            // is none.
            if (config instanceof VisualFilterConfig.ChromaKey) {
                if (cur != null) {
                    conFigList.addAll(cur);
                }
                // A head entry with id 0 is removed so it does not remain in front of the chroma
                // key.
                if (!conFigList.isEmpty() && conFigList.get(0).getId() == 0) {
                    conFigList.remove(0);
                }
                int idx = 0;
                for (; idx < conFigList.size(); idx++) {
                    VisualFilterConfig vfc = conFigList.get(idx);
                    if (vfc instanceof VisualFilterConfig.ChromaKey) {
                        conFigList.set(idx, config);
                        break;
                    }
                }
                // The loop ended without a break, so no chroma key was present and the new one
                // goes to index 0; for example [filterA] becomes [chroma, filterA].
                if (idx == conFigList.size()) {
                    conFigList.add(0, config);
                }
            } else {
                // Any other filter replaces all non-chroma filters: only a copy of the first
                // chroma key is kept, then the new config is appended unless its id is 0. For
                // example [chroma, filterA] with filterB gives [chromaCopy, filterB], and with an
                // id 0 config gives [chromaCopy].
                if (cur != null) {
                    for (int j = 0; j < cur.size(); j++) {
                        VisualFilterConfig vfc = cur.get(j);
                        if (vfc instanceof VisualFilterConfig.ChromaKey) {
                            conFigList.add(cur.get(j).copy());
                            break;
                        }
                    }
                }
                if (config.getId() != 0) {
                    conFigList.add(config);
                }
            }
            changeFilterList(conFigList);
        } else {
            // A null config passes null through, clearing every filter including any chroma key.
            changeFilterList(null);
        }
    }

    /**
     * Does nothing without a media object; an InvalidArgumentException from the media object is
     * printed and swallowed, so the caller never sees the failure.
     */
    public void changeFilterList(List<VisualFilterConfig> lists) {
        if (getMediaObject() != null) {
            try {
                getMediaObject().changeFilterList(lists);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修正时间线范围
     *
     * @param from
     * @param to
     */
    public void fixMediaLine(float from, float to) {
        if (mMediaObject != null) {
            // Images have no trim to shift, so they just take the new length as their intrinsic
            // duration.
            if (mMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mMediaObject.setIntrinsicDuration(to - from);
            } else {
                // The trim start moves by the same amount as the timeline start, and the end is
                // the new length times speed, capped at the intrinsic duration. Example: timeline
                // 2 to 5, trimStart 1, speed 1, new range 3 to 5 gives trimStart 2 and end min(2,
                // duration - 2) + 2.
                float trimStart = mMediaObject.getTrimStart() + from - mMediaObject.getTimelineFrom();
                mMediaObject.setTimeRange(trimStart, Math.min((to - from) * mMediaObject.getSpeed(), mMediaObject.getIntrinsicDuration() - trimStart) + trimStart);
            }
            mMediaObject.setTimelineRange(from, to);
        }
    }


    /**
     * Set from hashCode() by the media constructor, then carried over unchanged by copy() and by
     * parcels, so a copy reports the same id.
     */
    private int mId = 0;

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * 层级
     */
    private int mLevel = -1;

    /**
     * The level starts at -1 until set, and it is copied and parceled with the item.
     */
    public void setLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }


    /**
     * 自己的时间,可多段,不是全部
     */
    private final ArrayList<Integer> mTime = new ArrayList<>();

    /**
     * Replaces the contents of the final list rather than the reference, so lists already returned
     * by getTime see the change; null or empty input leaves it empty.
     */
    public void setTime(ArrayList<Integer> timeList) {
        mTime.clear();
        if (timeList != null && timeList.size() > 0) {
            mTime.addAll(timeList);
        }
    }

    /**
     * Returns the live internal list, so edits made by the caller change this item.
     */
    public ArrayList<Integer> getTime() {
        return mTime;
    }

    //缩略图的第一个时间
    private int mThumbTime = 0;

    public void setThumbTime(int thumbTime) {
        this.mThumbTime = thumbTime;
    }

    /**
     * The thumbnail time is stored as an offset and added to the given start; start 2000 with
     * offset 500 returns 2500.
     */
    public int getThumbTime(int start) {
        return start + mThumbTime;
    }


    private MediaObject mMediaObject;

    public MediaObject getMediaObject() {
        return mMediaObject;
    }


    /**
     * The media object itself serves as the Pip, so getPip and getMediaObject return the same
     * instance.
     */
    @Override
    public Pip getPip() {
        return mMediaObject;
    }

    private String thumbPath;//底部显示的缩略图

    /**
     * 存入必要信息
     */
    public CollageInfo(MediaObject mediaObject, String thumbPath) {
        this.mMediaObject = mediaObject;
        this.thumbPath = thumbPath;
        // The id starts as this instance's hashCode(); copy() and unparceling overwrite it with
        // the source id.
        this.mId = hashCode();
    }

    /**
     * Swaps the media and thumbnail but keeps the current id, unlike the constructor.
     */
    public void setMedia(MediaObject mediaObject, String thumbPath) {
        this.mMediaObject = mediaObject;
        this.thumbPath = thumbPath;
    }


    @Override
    public int getStart() {
        // Start and end come from the media's timeline range converted by MiscUtils.s2ms; without
        // media the span defaults to 0 through 1000.
        return mMediaObject != null ? MiscUtils.s2ms(mMediaObject.getTimelineFrom()) : 0;
    }

    @Override
    public int getEnd() {
        return mMediaObject != null ? MiscUtils.s2ms(mMediaObject.getTimelineTo()) : 1000;
    }

    /**
     * 偏移时间
     *
     * @param offsetTime
     */
    public void offset(float offsetTime) {
        // A negative shift is clamped so the start lands at 0 and never before it: from 1.5 with
        // offset -2 moves by -1.5. The end moves by the same clamped amount, so the length is
        // kept. A media object is required.
        if (offsetTime < 0 && mMediaObject.getTimelineFrom() + offsetTime < 0) {
            offsetTime = -mMediaObject.getTimelineFrom();
        }
        mMediaObject.setTimelineRange(mMediaObject.getTimelineFrom() + offsetTime, mMediaObject.getTimelineTo() + offsetTime);
    }

    /**
     * The identifier and group id are public, copied by copy(), and parceled only in layouts of
     * version 2 or later.
     */
    public String identifier;
    public int groupId;//组id
    public String mBindSceneId;//绑定场景id

    public String getBindSceneId() {
        return mBindSceneId;
    }

    public void setBindSceneId(String bindSceneId) {
        mBindSceneId = bindSceneId;
    }

    /**
     * Reads the flag from the media object, while getBindSceneId returns the separately stored id.
     */
    public boolean isBindScene() {
        return mMediaObject.isBindScene();
    }


    public void setBindScene(Scene scene) {
        mMediaObject.setBindScene(scene);
        // A null scene clears the stored id. Otherwise a scene with no identifier first gets one
        // with the "scene_" prefix, so a bound scene's stored id is never empty.
        if (scene == null) {
            mBindSceneId = null;
        } else {
            if (TextUtils.isEmpty(scene.identifier)) {
                scene.identifier = "scene_" + Utils.randomToken();
            }
            mBindSceneId = scene.identifier;
        }
    }

    /**
     * Kept apart from the media object's own animation list, which updateAnimation rewrites;
     * copy() and parcels do not carry it.
     */
    private List<AnimationGroup> animationList = new ArrayList<>();

    private static final String TAG = "CollageInfo";


    /**
     * 播放器动作列表
     *
     * @return
     */
    public List<AnimationGroup> getAnimationList() {
        return animationList;
    }

    public void setAnimationList(List<AnimationGroup> animationList) {
        this.animationList = animationList;
    }

    /**
     * 更新动画
     *
     * @param offsetTime
     */
    private void updateAnimation(float offsetTime) {
        // Only the first animation group is used, and its first and last keyframes are always
        // skipped. With a nonzero offset the middle keyframes shift back by the offset and any
        // that fall before 0 are dropped; with zero offset those at or past the clip length are
        // dropped.
        List<AnimationGroup> animGroupList = mMediaObject.getAnimGroupList();
        List<AnimationObject> animDataList = new ArrayList<>();
        if (animGroupList != null && !animGroupList.isEmpty()) {
            AnimationGroup animationGroup = animGroupList.get(0);
            List<AnimationObject> animationObjectList = animationGroup.getAnimationObjectList();

            if (offsetTime != 0) {
                //向前移动
                for (int i = 1; i < animationObjectList.size() - 1; i++) {
                    AnimationObject animationObject = animationObjectList.get(i);
                    float time = animationObject.getAtTime() - offsetTime;
                    if (time < 0) {
                        continue;
                    }
                    // Changes the existing keyframe object in place, not a copy.
                    animationObject.setAtTime(time);
                    animDataList.add(animationObject);
                }
            } else {
                for (int i = 1; i < animationObjectList.size() - 1; i++) {
                    AnimationObject animationObject = animationObjectList.get(i);
                    if (animationObject.getAtTime() >= Utils.intMillisToSeconds(getEnd() - getStart())) {
                        continue;
                    }
                    animDataList.add(animationObject);
                }
            }


            // With two or more survivors, copies of the first and last in list order are pinned at
            // 0 and at the clip length, then all are sorted by time. Kept times 1 and 3 in a 4 s
            // clip give 0, 1, 3, 4. Fewer than two survivors leave no keyframes.
            if (animDataList.size() > 1) {
                AnimationObject first = animDataList.get(0).copy();
                first.setAtTime(0);
                AnimationObject last = animDataList.get(animDataList.size() - 1).copy();
                last.setAtTime(Utils.intMillisToSeconds(getEnd() - getStart()));
                animDataList.add(first);
                animDataList.add(last);
                Collections.sort(animDataList, (o1, o2) -> {
                    if (o1 == null || o2 == null) return 0;
                    return o1.getAtTime() < o2.getAtTime() ? -1 : (o1.getAtTime() > o2.getAtTime() ? 1 : 0);
                });
            } else {
                animDataList.clear();
            }

            // The rebuilt list replaces the media's animation list even when it is empty.
            mMediaObject.setAnimationList(animDataList);
        }
    }

    /**
     * 更新线的时间
     *
     * @param from
     * @param to
     */
    public void updateLineTime(float from, float to) {
        if (mMediaObject != null) {
            mMediaObject.setTimelineRange(from, to);
            if (mMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mMediaObject.setIntrinsicDuration(to - from);
            } else {
                mMediaObject.setTimeRange(mMediaObject.getTrimStart(), (to - from) * mMediaObject.getSpeed() + mMediaObject.getTrimStart());
            }
        }
    }

    /**
     * 更新时间线上的范围
     *
     * @param from
     * @param to
     */
    public void updateTrimTime(float from, float to) {
        if (mMediaObject != null) {
            if (mMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // The offset is taken before setTimelineRange overwrites the old start. The range
                // is set before updateAnimation because that method measures the new length
                // through getStart and getEnd.
                float offsetTime = from - mMediaObject.getTimelineFrom();
                mMediaObject.setIntrinsicDuration(to - from);
                mMediaObject.setTimelineRange(from, to);
                updateAnimation(offsetTime);
            } else {
                float durationDiff = (to - from) - mMediaObject.getDuration();
                // If the new length is within 0.05 of the current duration nothing changes, not
                // even the position.
                if (Math.abs(durationDiff) > 0.05) {
                    float trimStart;
                    float trimEnd;
                    //结束时间不变时,从开头裁剪
                    if (Math.abs(mMediaObject.getTimelineTo() - to) < 0.05) {
                        trimStart = Math.max(0, from - mMediaObject.getTimelineFrom() + mMediaObject.getTrimStart());
                    } else {
                        trimStart = mMediaObject.getTrimStart();
                    }

                    // With speed curve points the source span scales in proportion to the old
                    // trimmed span; otherwise it is length times the constant speed. Example: trim
                    // 0 to 6 over a 3 s duration with a new length of 2 gives a 4 s span.
                    if (!mMediaObject.getSpeedCurvePoints().isEmpty()) {
                        trimEnd = trimStart + (mMediaObject.getTrimEnd() - mMediaObject.getTrimStart()) * (to - from) / mMediaObject.getDuration();
                    } else {
                        trimEnd = trimStart + (to - from) * mMediaObject.getSpeed();
                    }

                    // Keyframes shift by however far the trim start moved, so a tail trim with
                    // offset 0 only drops keyframes past the new end.
                    float offsetTime = trimStart - mMediaObject.getTrimStart();
                    mMediaObject.setTimelineRange(from, to);
                    mMediaObject.setTimeRange(trimStart, trimEnd);
                    updateAnimation(offsetTime);
                }
            }
        }
    }


    @Override
    public String toString() {
        return "CollageInfo{" +
                "identifier='" + identifier + '\'' +
                ", groupId=" + groupId +
                ", mMediaObject=" + mMediaObject +
                ", thumbPath='" + thumbPath + '\'' +
                ", mId=" + mId +
                '}';
    }

    /**
     * 改变速度
     */
    public void updateSpeed(float speed, boolean isChangePitch) {
        // After the speed is set, the end is the start plus the duration the media now reports,
        // and updateLineTime recomputes the trim end from that length and the new speed.
        mMediaObject.setSpeed(speed, isChangePitch);
        float start = mMediaObject.getTimelineFrom();
        float end = start + mMediaObject.getDuration();
        updateLineTime(start, end);
    }

    /**
     * Rebuilds both ranges from the media's current state: the timeline length from getDuration
     * and the trim span from getDurationNoneSpeed, then calls refresh().
     */
    public void updateSpeed() {
        float start = mMediaObject.getTimelineFrom();
        float end = start + mMediaObject.getDuration();
        float duration = mMediaObject.getDurationNoneSpeed();
        mMediaObject.setTimelineRange(start, end);
        mMediaObject.setTimeRange(mMediaObject.getTrimStart(), mMediaObject.getTrimStart() + duration);
        mMediaObject.refresh();
    }

    /**
     * 是否是主题
     *
     * @return
     */
    public boolean isTheme() {
        // Any nonzero theme id marks the item as a theme, and 0 is the default.
        return mThemeId != 0;
    }

    private boolean mIsVisible = true;

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }


    private float mAlpha = 100.0F;

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        this.mAlpha = alpha;
    }


    private int mThemeId;

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }


    private boolean mIsImportMorph = false;

    public boolean isImportMorph() {
        return mIsImportMorph;
    }

    public void setImportMorph(boolean importMorph) {
        mIsImportMorph = importMorph;
        // The flag is also pushed onto the media's tag. An empty tag first gets a VideoOb built
        // from the current trim start and end, and a tag of another type makes the cast throw.
        VideoOb videoOb = (VideoOb) mMediaObject.getTag();
        if (videoOb == null) {
            videoOb = new VideoOb(mMediaObject.getTrimStart(), mMediaObject.getTrimEnd(), mMediaObject.getTrimStart(), mMediaObject.getTrimEnd(), mMediaObject.getTrimStart(), mMediaObject.getTrimEnd(), 0, null, 1);
            mMediaObject.setTag(videoOb);
        }
        videoOb.setImportMorph(importMorph);
    }

    @Override
    public int compareTo(CollageInfo collageInfo) {
        // Orders items by timeline start in milliseconds, and a null argument compares as equal.
        return collageInfo != null ? getStart() - collageInfo.getStart() : 0;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    private CollageInfo() {

    }

    @Override
    public CollageInfo copy() {
        // Deep-copies the media object and sets every tracked field except the animation list;
        // setTime copies the elements into the new item's own list.
        CollageInfo collageInfo = new CollageInfo(mMediaObject.copy(), thumbPath);
        collageInfo.mLevel = mLevel;
        collageInfo.setTime(mTime);
        collageInfo.setThumbTime(mThumbTime);
        // Overwrites the hashCode the constructor assigned, so the copy keeps the source id.
        collageInfo.mId = mId;
        collageInfo.groupId = groupId;
        collageInfo.identifier = identifier;
        collageInfo.mIsImportMorph = mIsImportMorph;
        collageInfo.mIsVisible = mIsVisible;
        collageInfo.mAlpha = mAlpha;
        collageInfo.mThemeId = mThemeId;
        collageInfo.mBindSceneId = mBindSceneId;
        collageInfo.setAddTextOriginalImageUrl(getAddTextOriginalImageUrl());
        collageInfo.setAddTextReplaceType(isAddTextReplaceType());
        collageInfo.setAddTextList(getAddTextList());
        collageInfo.setAddTextCrop(getAddTextCrop());
        return collageInfo;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: the tag and version, then the versioned fields from version 7 down to 2, then
        // the tail shared with the untagged layout. The constructor reads in exactly this order,
        // so a new field belongs at the head under a higher version with a matching read.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(addTextReplaceType ? 1 : 0);
        dest.writeString(addTextOriginalImageUrl);
        dest.writeParcelable(addTextCrop, flags);
        dest.writeTypedList(addTextList);
        dest.writeString(mBindSceneId);//绑定场景 id
        dest.writeInt(mThemeId);//主题id
        dest.writeByte((byte) (this.mIsImportMorph ? 1 : 0));
        dest.writeByte((byte) (this.mIsVisible ? 1 : 0));
        dest.writeFloat(this.mAlpha);

        dest.writeString(this.identifier);
        dest.writeInt(this.groupId);


        //last part
        dest.writeInt(mLevel);
        // A fixed 1.0 fills the speed slot that the tail layout expects.
        float speed = 1.0f;
        dest.writeFloat(speed);
        dest.writeParcelable(mMediaObject, flags);
        dest.writeString(thumbPath);
        // A null parcelable keeps the slot that the reader reads and discards.
        dest.writeParcelable(null, flags);
        dest.writeInt(mId);
    }

    /**
     * This tag string marks the versioned layout; if it is absent, the reader rewinds.
     */
    private static final String VER_TAG = "210923" + TAG;
    /**
     * The current layout version. Readers accept lower versions by skipping the blocks added
     * later.
     */
    private static final int VER = 7;

    public CollageInfo(Parcel in) {
        // The position is saved so that, when the first string is not the tag, the parcel is
        // rewound and read as the untagged layout starting at the level int.
        int pos = in.dataPosition();
        boolean isNewSaveFormat = VER_TAG.equals(in.readString());
        if (isNewSaveFormat) {
            int ver = in.readInt();
            // Blocks are tested from the highest version down, matching the write order, so an
            // older parcel skips the leading blocks. A version 5 parcel reads the theme id, morph
            // flag, visibility and alpha, and identifier and group, and leaves the add-text fields
            // and scene id at their defaults.
            if (ver >= 7) {
                addTextReplaceType = in.readByte() != 0;
                addTextOriginalImageUrl = in.readString();
                addTextCrop = in.readParcelable(RectF.class.getClassLoader());
                addTextList = in.createTypedArrayList(WordInfoExt.CREATOR);
            }
            if (ver >= 6) {
                this.mBindSceneId = in.readString();
            }
            if (ver >= 5) {
                this.mThemeId = in.readInt();
            }
            if (ver >= 4) {
                this.mIsImportMorph = in.readByte() != 0;
            }
            if (ver >= 3) {
                this.mIsVisible = in.readByte() != 0;
                this.mAlpha = in.readFloat();
            }

            if (ver >= 2) {
                this.identifier = in.readString();
                this.groupId = in.readInt();
            }
        } else {
            in.setDataPosition(pos);//兼容旧版本
        }

        // Fixed tail read by both layouts.
        this.mLevel = in.readInt();
        float speed = in.readFloat();
        this.mMediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        this.thumbPath = in.readString();
        in.readParcelable(CollageInfo.class.getClassLoader());
        this.mId = in.readInt();
    }

    public CollageInfo moveToDraft_2(String draftDir) {
        // The thumbnail is copied only when the draft folder exists, a path is set, and the path
        // does not already contain the folder, so repeat calls don't copy again. The stored path
        // becomes the canonical path of the copy, which keeps the file name.
        if (FileUtils.isExist(draftDir) && !TextUtils.isEmpty(thumbPath) && !thumbPath.contains(draftDir)) {
            File src = new File(thumbPath);
            File dist = new File(draftDir, src.getName());
            FileUtils.syncCopyFile(src, dist, null);
            thumbPath = PathUtils.getCanonicalPath(dist);
        }
        if (mMediaObject != null) {
            // The media object is replaced by whatever its moveToDraft returns; the method returns
            // this item, not a new one.
            mMediaObject = mMediaObject.moveToDraft(draftDir);
        }
        return this;
    }

    @Override
    public CollageInfo moveToDraft(String draftDir) {
        return moveToDraft_2(draftDir);
    }

    public static final Creator<CollageInfo> CREATOR = new Creator<CollageInfo>() {
        @Override
        public CollageInfo createFromParcel(Parcel source) {
            return new CollageInfo(source);
        }

        @Override
        public CollageInfo[] newArray(int size) {
            return new CollageInfo[size];
        }
    };
}
