/*
 * Holds one caption overlay for the editor. It keeps the image source (a file or asset path, or
 * raw drawn bytes), the size and the timeline range. It also keeps the placement, given as a
 * rectangle or as four corner points, plus the nine-patch stretch area, filters, animations,
 * fades, blend settings and attached audio. Callers build it with one of the constructors and then
 * shape it with the setters, most of which return this for chaining. Copies come from the copy
 * constructor, used by copy() and moveToDraft(), which duplicates some members and shares others.
 * State crosses process boundaries through a versioned Parcel layout, where writeToParcel and the
 * Parcel constructor must list fields in exactly the same order.
 */
package com.alvaza.models.caption;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.annotation.AnimationType;
import com.alvaza.annotation.Keep;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.FlipType;
import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.IFrame;
import com.alvaza.models.internal.ModelBase;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import common.Copyable;
import timeline.CoreConfigStore;
import timeline.VideoCoreUtils;

@Keep
public class CaptionLiteObject extends ModelBase implements Parcelable, VisualFilterInterface, Copyable<CaptionLiteObject>, Pip {
    /**
     * Android's required factory for this Parcelable; every read goes through the Parcel
     * constructor, which tells versioned from legacy data by the leading tag.
     */
    public static final Parcelable.Creator<CaptionLiteObject> CREATOR = new Parcelable.Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel source) {
            return new CaptionLiteObject(source);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };
    /**
     * Written right after VER_TAG; the reader enables each block of newer fields only when the
     * stored version is at least the one that added it, and those blocks sit at the front of the
     * layout.
     */
    private final static int VER = 11;
    /**
     * Leading string marking the versioned layout; parcels that do not start with it are read in
     * the legacy layout by readSupportParcel.
     */
    private final static String VER_TAG = "180724SubObj";
    protected String mPath;// 路径。
    /**
     * Stretchable region for nine-patch drawing; stays empty until setNinePatch is given a
     * rectangle.
     */
    private final RectF mNinePatchRectF = new RectF();
    /**
     * Source image bounds for the nine-patch setup, stored as left, top, right, bottom, although
     * setNinePatch and getNinePatchSize take and give them in right, bottom, left, top order.
     */
    private final RectF mOriginalRectF = new RectF();
    /**
     * setTimeList refills this list in place rather than replacing it, and the copy constructor
     * shares it between copies.
     */
    private List<TimeArray> mTimeList = new ArrayList<>();
    private float mAlpha = 1;
    /**
     * True while placement comes from showRectF; setShowPointFs turns it off and nothing in this
     * class turns it back on.
     */
    private boolean mShowByRectF = true;
    /**
     * Corner points used for placement when mShowByRectF is false; they may be null until
     * setShowPointFs is called.
     */
    private PointF mLt, mRt, mLb, mRb;
    private List<Music> audioList = null;
    private int width;
    private int height;
    /**
     * Timeline range defaults to the full span from 0 to 1; setTimelineRange stores both values as
     * given.
     */
    private float mStartTimeline = 0;
    private float mEndTimeline = 1;
    private RectF showRectF;
    private float mFadeIn = 0, mFadeOut = 0;
    private CaptionAnimation mCaptionAnimation;
    private List<VisualFilterConfig> mFilterList;
    private boolean mAppliedByMask;
    /**
     * Raw drawn caption image from the bytes constructor; only a presence flag and a one-byte
     * placeholder reach the parcel, so the content itself does not travel through it.
     */
    private transient byte[] mBytes = null;

    /**
     * The time passes through MiscUtils.s2ms before it is stored; frames are appended, so repeated
     * calls with the same time add separate entries.
     */
    public void addMediaFilePath(float time, String path) {
        mFrameList.add(new IFrame(MiscUtils.s2ms(time), path));
    }

    /**
     * Editor media objects bound to this caption; neither bound list is written to the parcel or
     * carried over by the copy constructor.
     */
    private transient List<? extends ImageObject> mBindInternalObject = null;
    private transient List<AudioObject> mBindInternalAudioList = null;

    public void bindInternalObject(List<? extends ImageObject> list) {
        mBindInternalObject = list;
    }

    /**
     * 设置字幕滤镜 效果
     */
    @Override
    public void changeFilter(int FilterType, float... progress) throws InvalidArgumentException {
        // Each changeFilter variant replaces the whole filter list rather than appending to it;
        // the list is created on first use.
        if (mFilterList == null) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        mFilterList.add(new VisualFilterConfig(FilterType, progress));
    }

    /**
     * 设置滤镜效果
     *
     * @param filterItem
     */
    @Override
    public void changeFilter(VisualFilterConfig filterItem) throws InvalidArgumentException {
        if (mFilterList == null) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        // A null item leaves an empty, non-null list, which removes every filter.
        if (filterItem != null) {
            mFilterList.add(filterItem);
        }
    }

    /**
     * 设置滤镜 效果
     *
     * @param filterItemList
     */
    @Override
    public void changeFilterList(List<VisualFilterConfig> filterItemList) throws InvalidArgumentException {
        if (mFilterList == null) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        // Null or empty input also clears the filters; items are copied into this object's own
        // list, so later changes to the caller's list do not reach it.
        if (filterItemList != null && filterItemList.size() > 0) {
            mFilterList.addAll(filterItemList);
        }
    }

    /**
     * Goes through the copy constructor, so the animation map, frame list, time list, blend
     * parameters and caption animation stay shared with this object.
     */
    public CaptionLiteObject copy() {
        return new CaptionLiteObject(this);
    }

    @Override
    public boolean existsAnimation() {
        // Only the simple animations stored by setAnimation count here; the animation list and
        // mCaptionAnimation are not checked.
        return mSimpleAnimationHashMap != null && mSimpleAnimationHashMap.size() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getAlpha() {
        return mAlpha;
    }

    private int angle = 0;

    /**
     * 获取当前选角度
     *
     * @return
     */
    public int getAngle() {
        return angle;
    }

    @Override
    public SimpleAnimation getAnimation(@AnimationType int type) {
        // Returns null when no animation of that type was set, or when it was removed by an id of
        // zero or less.
        return mSimpleAnimationHashMap.get(type);
    }

    /**
     * 获取文字动画
     *
     * @return
     */
    public List<AnimationObject> getAnimationList() {
        if (mAnimationObjectList == null) {
            mAnimationObjectList = new ArrayList<>();
        }
        // Hands back a new list on each call, so callers cannot change the stored animations
        // through it; the copy constructor gets its own list this way.
        return new ArrayList<>(mAnimationObjectList);
    }

    public List<Music> getAudioList() {
        return audioList;
    }

    public List<AudioObject> getBindInternalAudioList() {
        return mBindInternalAudioList;
    }

    public List<? extends ImageObject> getBindInternalObject() {
        return mBindInternalObject;
    }

    @Override
    public Object getBindObject() {
        // Returns the same list as getBindInternalObject, seen through the interface as a plain
        // Object.
        return mBindInternalObject;
    }

    public BlendParameters getBlendParameters() {
        return mBlendParameters;
    }

    /**
     * 获取byte绘制
     *
     * @return
     */
    public byte[] getBytes() {
        return mBytes;
    }

    public CaptionAnimation getCaptionAnimation() {
        return mCaptionAnimation;
    }

    public float getFadeInTime() {
        return mFadeIn;
    }

    public float getFadeOutTime() {
        return mFadeOut;
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        return mFilterList;
    }

    public FlipType getFlipType() {
        return mFlipType;
    }

    public List<IFrame> getFrameList() {
        return mFrameList;
    }

    /***
     * 获取高度
     *
     * @return
     */
    public int getHeight() {
        return height;
    }

    @Override
    public VisualM getInsertAtImp() {
        // Only the first bound object counts as the insertion point; the result is null when
        // nothing is bound.
        if (mBindInternalObject != null && mBindInternalObject.size() > 0) {
            return mBindInternalObject.get(0);
        }
        return null;
    }

    public PointF getLb() {
        return mLb;
    }

    public PointF getLt() {
        return mLt;
    }

    public RectF getNinePatchRectF() {
        // Returns a copy, so callers cannot change the stored region through it.
        return new RectF(mNinePatchRectF);
    }

    /**
     * 原图位置{right , bottom , left , top}
     */
    public int[] getNinePatchSize() {
        // The casts truncate toward zero, so an original right edge of 120.7 comes back as 120.
        return new int[]{
                (int) mOriginalRectF.right,
                (int) mOriginalRectF.bottom,
                (int) mOriginalRectF.left,
                (int) mOriginalRectF.top
        };
    }

    /**
     * 得到字幕路径
     *
     * @return
     */
    public String getPath() {
        return mPath;
    }

    public PointF getRb() {
        return mRb;
    }

    public PointF getRt() {
        return mRt;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public List<TimeArray> getTimeList() {
        return mTimeList;
    }

    /**
     * 获取当前对象时间轴结束时间
     */
    public float getTimelineEnd() {
        return mEndTimeline;
    }

    /**
     * 获取当前对象时间轴开始时间
     */
    public float getTimelineStart() {
        return mStartTimeline;
    }

    /***
     * 获取宽
     *
     * @return
     */
    public int getWidth() {
        return width;
    }

    public boolean isAnimTypeByAnimationList() {
        return bAnimTypeByAnimationList;
    }

    /**
     * 是否需要蒙层
     *
     * @return
     */
    public boolean isAppliedByMask() {
        return mAppliedByMask;
    }

    /**
     * 显示模式
     *
     * @return
     */
    public boolean isShowByRectF() {
        return mShowByRectF;
    }

    public CaptionLiteObject moveToDraft(String toDir) {
        // Null signals that the target directory does not exist, and nothing is copied in that
        // case.
        if (!FileUtils.isExist(toDir)) {
            return null;
        }

        File file = null;
        String p = getPath();
        // An empty path, as for byte-based captions, or one that already contains toDir needs no
        // copy, so the result is just a duplicate. Matching is by substring, so any path that
        // contains toDir's text counts as already there.
        if (TextUtils.isEmpty(p) || p.contains(toDir)) {
            return new CaptionLiteObject(this);
        }

        // Asset paths keep their value; only file and URI sources are copied into the draft
        // directory.
        if (!p.startsWith("asset://")) {
            File src;
            // A URI is resolved to a real file path when possible; otherwise the raw string is
            // treated as a file path.
            if (MiscUtils.isUri(p)) {
                Uri uri = Uri.parse(p);
                String filePath = VideoCoreUtils.getFilePathFromUri(CoreConfigStore.getContext(), uri, null, null);
                if (filePath != null) {
                    src = new File(filePath);
                } else {
                    src = new File(p);
                }

            } else {
                src = new File(p);
            }
            // The copy keeps the source's file name, so /sdcard/a/sub.png moved to /draft becomes
            // /draft/sub.png.
            File des = new File(toDir, src.getName());
            // The new path is set only when the copied file exists.
            FileUtils.syncCopyFile(src, des, null);
            if (FileUtils.isExist(des.getAbsolutePath())) {
                file = des;
            }
        }
        // The receiver is never modified; only the duplicate's path is switched, and only when the
        // copy succeeded.
        CaptionLiteObject operation = new CaptionLiteObject(this);
        if (file != null) {
            operation.mPath = file.getAbsolutePath();
        }
        return operation;
    }

    /**
     * 设置当前物体的透明度
     *
     * @param alpha
     */
    public void setAlpha(float alpha) {
        this.mAlpha = alpha;
    }

    /**
     * 设置当前角度
     *
     * @return CaptionLiteObject
     */
    public CaptionLiteObject setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    /**
     * 设置/更换动画，动画从0开始，到endTime结束
     *
     * @return CaptionLiteObject
     */
    public CaptionLiteObject setAnimation(@AnimationType int type, int animationId, float endTime) {
        return setAnimation(type, animationId, endTime, 0);
    }

    /**
     * 设置/更换动画，动画从0开始，到endTime结束
     *
     * @return CaptionLiteObject
     */
    public CaptionLiteObject setAnimation(@AnimationType int type, int animationId, float endTime, float intensity) {
        return setAnimation(type, animationId, 0, endTime, intensity);
    }

    /**
     * 设置/更换动画
     * 动画时长 = endTime - startTime
     *
     * @return CaptionLiteObject
     */
    public CaptionLiteObject setAnimation(@AnimationType int type, int animationId, float startTime, float endTime,
                                          float intensity) {
        // Only types 1, 2 and 3 are stored; any other type returns without a change.
        if (type == 1 || type == 2 || type == 3) {

            // An id of zero or less removes that type's animation, which is how an animation is
            // cleared.
            if (animationId <= 0) {
                mSimpleAnimationHashMap.remove(type);
                return this;
            }
            // A negative span is ignored and leaves any earlier animation for that type in place.
            // With start 2 and end 1 the span is -1, so nothing changes; with start 1 and end 1 a
            // zero-length animation is stored.
            if ((endTime - startTime) >= 0) {
                mSimpleAnimationHashMap.put(type, new SimpleAnimation(animationId, startTime, endTime, false, intensity));
            }
        }
        return this;
    }

    /**
     * 设置/更换动画
     *
     * @return CaptionLiteObject
     */
    public CaptionLiteObject setAnimation(int type, IAnimation animationId, float endTime) {

        // animationId must not be null; its id then follows the int overload's rules, starting at
        // 0 with intensity 0.
        return setAnimation(type, animationId.getId(), endTime, 0);
    }

    /**
     * 设置多个animation 会覆盖setAnimation()
     *
     * @param animationObjectList
     */
    public CaptionLiteObject setAnimationList(List<AnimationObject> animationObjectList) {
        // Replaces the whole list. The flag marking the list as the animation source is set only
        // when the new list has items, so an empty or null list clears the items but leaves the
        // flag as it was.
        if (mAnimationObjectList == null) {
            mAnimationObjectList = new ArrayList<>();
        } else {
            mAnimationObjectList.clear();
        }
        if (animationObjectList != null && animationObjectList.size() > 0) {
            bAnimTypeByAnimationList = true;
            mAnimationObjectList.addAll(animationObjectList);
        }
        return this;
    }

    public CaptionLiteObject setAppliedByMask(boolean appliedByMask) {
        this.mAppliedByMask = appliedByMask;
        return this;
    }

    public void setAudioList(List<Music> audioList) {
        this.audioList = audioList;
    }

    /**
     * 设置BindInternalAudioList
     *
     * @param list
     */
    public void setBindInternalAudioList(List<AudioObject> list) {
        mBindInternalAudioList = list;
    }

    public CaptionLiteObject setBlendParameters(BlendParameters blendParameters) {
        this.mBlendParameters = blendParameters;
        return this;
    }

    public CaptionLiteObject setCaptionAnimation(CaptionAnimation animation) {
        mCaptionAnimation = animation;
        // A non-null caption animation takes over from the animation list by clearing that flag;
        // passing null leaves the flag unchanged.
        if (animation != null) {
            bAnimTypeByAnimationList = false;
        }
        return this;
    }

    public CaptionLiteObject setFadeInOut(float fadeInTime, float fadeOutTime) {
        mFadeIn = fadeInTime;
        mFadeOut = fadeOutTime;
        return this;
    }

    public CaptionLiteObject setFlipType(FlipType type) {
        mFlipType = type;
        return this;
    }

    /***
     * 设置九宫格
     *
     * @param nineRectF  选取位置
     * @param originRight 原图右边
     * @param originBottom 原图底边
     * @param originLeft 原图左边
     * @param originTop  原图顶边
     */
    public void setNinePatch(RectF nineRectF, float originRight, float originBottom, float originLeft, float originTop) {
        // A null region clears both rectangles, which turns nine-patch off; the origin arguments
        // arrive as right, bottom, left, top and are reordered for RectF.
        if (nineRectF != null) {
            mNinePatchRectF.set(nineRectF);
            mOriginalRectF.set(originLeft, originTop, originRight, originBottom);
        } else {
            mNinePatchRectF.setEmpty();
            mOriginalRectF.setEmpty();
        }
    }

    /**
     * 方位显示
     *
     * @param lt
     * @param rt
     * @param lb
     * @param rb
     * @return
     */
    public CaptionLiteObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        // The points are stored by reference, not copied, and they switch placement to
        // corner-point mode.
        mLt = lt;
        mRt = rt;
        mLb = lb;
        mRb = rb;
        mShowByRectF = false;
        return this;
    }

    public CaptionLiteObject setShowRectF(RectF showRectF) {
        // Stores a copy, so later edits to the caller's rectangle have no effect; the placement
        // mode flag is left alone.
        this.showRectF = new RectF(showRectF);
        return this;
    }

    @Deprecated
    public CaptionLiteObject setShowRectangle(RectF showRectF) {
        return setShowRectF(showRectF);
    }

    public void setTimeList(List<TimeArray> list) {
        // Clears first, so null or empty input leaves no time ranges. Because copies share this
        // list, the clear and the refill also appear in the object this one was copied from and in
        // its copies.
        mTimeList.clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        mTimeList.addAll(list);
    }

    /**
     * 设置时间轴开始时间  和结束时间
     */
    public CaptionLiteObject setTimelineRange(float start, float end) {
        mStartTimeline = start;
        mEndTimeline = end;
        return this;
    }

    @Override
    public String toString() {
        return "CaptionLiteObject{hash=" + hashCode() + ", width=" + width + ", height=" + height + ", mStartTimeline="
                + mStartTimeline + ", mEndTimeline=" + mEndTimeline + ", showRectF=" + showRectF + ", angle=" + angle
                + ", mNinePatchRectF=" + mNinePatchRectF + "}";
    }

    public CaptionLiteObject(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public CaptionLiteObject(String path, int width, int height, boolean appliedByMask, int visualFilter) throws InvalidArgumentException {
        this(path, width, height);
        mAppliedByMask = appliedByMask;
        // Applies the given filter type with a fixed progress value of 0.2.
        changeFilter(visualFilter, 0.2f);
    }

    /**
     * @param path 字幕路径（文件或asset）
     */
    public CaptionLiteObject(String path, int width, int height) {
        // Any path that starts with asset is accepted without further checks, as is any existing
        // file; anything else, including null or empty, throws IllegalArgumentException.
        if (!TextUtils.isEmpty(path) && (path.startsWith("asset") || new File(path).exists())) {
            mPath = path;
            this.width = width;
            this.height = height;
        } else {
            throw new IllegalArgumentException("Invalid subtitle path.");
        }
    }

    /**
     * @param subtitleBytes 字幕画面
     */
    public CaptionLiteObject(byte[] subtitleBytes, int width, int height) {
        // The array is kept as given, not copied; mPath stays null, which moveToDraft treats as
        // nothing to copy.
        mBytes = subtitleBytes;
        this.width = width;
        this.height = height;
    }

    public CaptionLiteObject(CaptionLiteObject op) {
        // The drawn bytes get a new array, and the corner points, show rectangle, filter list and
        // audio list are rebuilt below, so those can change independently of op.
        if (op.mBytes != null) {
            mBytes = new byte[op.mBytes.length];
            System.arraycopy(op.mBytes, 0, mBytes, 0, mBytes.length);
        }
        mBlendParameters = op.mBlendParameters;
        mFlipType = op.mFlipType;
        // Assigned by reference, so the animation map, frame list and time list are shared with
        // op, and edits through either object appear in both.
        mSimpleAnimationHashMap = op.mSimpleAnimationHashMap;
        bAnimTypeByAnimationList = op.bAnimTypeByAnimationList;
        mFrameList = op.mFrameList;
        mTimeList = op.mTimeList;
        mPath = op.getPath();
        width = op.getWidth();
        height = op.getHeight();
        mStartTimeline = op.getTimelineStart();
        mEndTimeline = op.getTimelineEnd();
        showRectF = new RectF(op.getShowRectF());
        mFadeIn = op.getFadeInTime();
        mFadeOut = op.getFadeOutTime();
        mCaptionAnimation = op.getCaptionAnimation();
        // getAnimationList returns a fresh list, so each copy has its own.
        mAnimationObjectList = op.getAnimationList();
        mShowByRectF = op.isShowByRectF();
        if (op.mLt != null) {
            mLt = new PointF(op.mLt.x, op.mLt.y);
        }
        if (op.mRt != null) {
            mRt = new PointF(op.mRt.x, op.mRt.y);
        }
        if (op.mLb != null) {
            mLb = new PointF(op.mLb.x, op.mLb.y);
        }
        if (op.mRb != null) {
            mRb = new PointF(op.mRb.x, op.mRb.y);
        }

        this.angle = op.getAngle();
        mAppliedByMask = op.isAppliedByMask();
        // changeFilterList copies the source filters into this object's list; its declared
        // exception is only printed, not rethrown.
        try {
            changeFilterList(op.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mNinePatchRectF.set(op.mNinePatchRectF);
        mOriginalRectF.set(op.mOriginalRectF);
        mAlpha = op.getAlpha();

        if (op.getAudioList() != null) {
            setAudioList(new ArrayList<>(op.getAudioList()));
        }
    }

    public CaptionLiteObject(Context context, String path) {
        // Probes the media to read its size; anything that is not a visual media object is
        // rejected once the probe is released.
        M probe = EnhanceVideoEditor.createMediaObject(context, path);
        if (probe != null && probe instanceof VisualM) {
            mPath = path;
            width = ((VisualM) probe).getWidth();
            height = ((VisualM) probe).getHeight();
            // The probe is recycled on both branches once its size has been read.
            probe.recycle();
        } else {
            if (probe != null) {
                probe.recycle();
            }
            throw new IllegalArgumentException("Invalid subtitle." + " path:" + path);
        }
    }

    private BlendParameters mBlendParameters;
    /**
     * Keyed by animation type 1, 2 or 3 as accepted by setAnimation; written with writeMap and
     * read back with readMap.
     */
    private HashMap<Integer, SimpleAnimation> mSimpleAnimationHashMap = new HashMap<>();
    private List<IFrame> mFrameList = new ArrayList<>();
    private FlipType mFlipType = FlipType.FLIP_TYPE_NONE;
    /**
     * True when the animation list, not mCaptionAnimation, drives animation; set by
     * setAnimationList and cleared by setCaptionAnimation.
     */
    private boolean bAnimTypeByAnimationList = false;
    private List<AnimationObject> mAnimationObjectList = new ArrayList<>();

    private CaptionLiteObject() {
    }

    /**
     * Length of the placeholder array written in place of the drawn bytes; the reader takes the
     * length from the int written before it.
     */
    private static final int BYTE_LENGTH = 1;
    private static final String TAG = "CaptionLiteObject";

    public CaptionLiteObject(Parcel source) {
        // Saved so that a parcel without the version tag can be rewound and read again in the
        // legacy layout.
        int sourceStart = source.dataPosition();
        String tag = source.readString();
        if (VER_TAG.equals(tag)) {
            int ver = source.readInt();
            // Newer fields sit at the front, each block guarded by the version that added it. A
            // version 9 parcel, for example, skips the audio and time lists and starts with the
            // blend bytes.
            if (ver >= 11) {
                audioList = source.createTypedArrayList(Music.CREATOR);
            }
            if (ver >= 10) {
                mTimeList = source.createTypedArrayList(TimeArray.CREATOR);
            }
            if (ver >= 9) {
                byte[] bytes = source.createByteArray();
                if (bytes != null) {
                    mBlendParameters = BlendParameters.unmarshall(bytes, 0, bytes.length);
                }
            }
            if (ver >= 8) {
                // 仅跳过占位数据，内容不再使用
                int bLen = source.readInt();
                if (bLen > 0) {
                    byte[] temp = new byte[bLen];
                    source.readByteArray(temp);
                }
            }
            if (ver >= 7) {
                // The read order must match the writer: the original bounds come before the
                // nine-patch region.
                RectF old = source.readParcelable(RectF.class.getClassLoader());
                RectF temp = source.readParcelable(RectF.class.getClassLoader());
                mNinePatchRectF.set(temp);
                mOriginalRectF.set(old);
            }

            if (ver >= 6) {
                int index = source.readInt();
                // A value of -1 stands for a null flip type; other values are enum ordinals, so
                // reordering the FlipType constants would change how stored data is read.
                mFlipType = index == -1 ? null : FlipType.values()[index];
            }
            if (ver >= 5) {
                source.readMap(mSimpleAnimationHashMap, getClass().getClassLoader());
            }
            if (ver >= 4) {
                bAnimTypeByAnimationList = source.readByte() != 0;
            }
            if (ver >= 3) {
                mFrameList = source.createTypedArrayList(IFrame.CREATOR);
            }
            if (ver >= 2) {
                angle = source.readInt();
            }
            // Fields present since the first version follow, in the same order as the end of
            // writeToParcel.
            mPath = source.readString();
            width = source.readInt();
            height = source.readInt();
            mStartTimeline = source.readFloat();
            mEndTimeline = source.readFloat();
            showRectF = source.readParcelable(RectF.class.getClassLoader());
            mFadeIn = source.readFloat();
            mFadeOut = source.readFloat();
            mCaptionAnimation = source.readParcelable(CaptionAnimation.class.getClassLoader());
            mFilterList = source.createTypedArrayList(VisualFilterConfig.CREATOR);
            mAppliedByMask = source.readByte() != 0;
            mShowByRectF = source.readByte() != 0;
            mLt = source.readParcelable(PointF.class.getClassLoader());
            mRt = source.readParcelable(PointF.class.getClassLoader());
            mLb = source.readParcelable(PointF.class.getClassLoader());
            mRb = source.readParcelable(PointF.class.getClassLoader());
            mAnimationObjectList = source.createTypedArrayList(AnimationObject.CREATOR);
        } else {
            // Rewinds past the tag read so the legacy reader starts from the first byte.
            source.setDataPosition(sourceStart);
            readSupportParcel(source);
        }
    }

    @Deprecated
    private void readSupportParcel(Parcel source) {
        mPath = source.readString();
        width = source.readInt();
        height = source.readInt();
        mStartTimeline = source.readFloat();
        mEndTimeline = source.readFloat();
        showRectF = source.readParcelable(RectF.class.getClassLoader());
        mFadeIn = source.readFloat();
        mFadeOut = source.readFloat();
        // Two legacy int fields are read and discarded to keep the position aligned for the
        // caption animation.
        source.readInt();
        source.readInt();
        mCaptionAnimation = source.readParcelable(CaptionAnimation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Newest fields are written first, right after the tag and version, then older blocks down
        // to the original fields, mirroring the Parcel constructor exactly.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeTypedList(audioList);
        dest.writeTypedList(mTimeList);
        byte[] bytes = mBlendParameters == null ? null : mBlendParameters.marshall();
        dest.writeByteArray(bytes);
        // Only the presence of drawn bytes is recorded, as a flag followed by a one-byte
        // placeholder array, not the bytes themselves.
        final int bLen = mBytes != null ? 1 : 0;
        dest.writeInt(bLen);
        if (bLen > 0) {
            dest.writeByteArray(new byte[BYTE_LENGTH]);
        }
        dest.writeParcelable(mOriginalRectF, flags);
        dest.writeParcelable(mNinePatchRectF, flags);
        // Stored by ordinal, with -1 for null, matching the reader.
        dest.writeInt(mFlipType == null ? -1 : mFlipType.ordinal());
        dest.writeMap(mSimpleAnimationHashMap);
        dest.writeByte((byte) (bAnimTypeByAnimationList ? 1 : 0));
        dest.writeTypedList(mFrameList);
        dest.writeInt(angle);
        dest.writeString(mPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        dest.writeParcelable(showRectF, flags);
        dest.writeFloat(mFadeIn);
        dest.writeFloat(mFadeOut);
        dest.writeParcelable(mCaptionAnimation, flags);
        dest.writeTypedList(mFilterList);
        dest.writeByte((byte) (mAppliedByMask ? 1 : 0));
        dest.writeByte((byte) (mShowByRectF ? 1 : 0));
        dest.writeParcelable(mLt, flags);
        dest.writeParcelable(mRt, flags);
        dest.writeParcelable(mLb, flags);
        dest.writeParcelable(mRb, flags);
        dest.writeTypedList(mAnimationObjectList);
    }
}
