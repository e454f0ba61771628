/*
 * Holds a timeline effect that carries either filter parameters or an animation type. It also
 * holds start and end show rectangles, start and end clip rectangles and a list of timed clip
 * points, all stored in Java as fractions of the output frame. None of this geometry reaches
 * native storage until applyOutputRectangle runs: it scales each rectangle to the output pixel
 * size, writes it into native slots and arrays, then calls the onApply hook, which runs again only
 * after the output size changes. The last filter list is kept so that binding to the main video or
 * to another VisualM can re-flag and resend it.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 动画控制类
 */
public class AnimationEffects extends VisualM implements MediaObjectRegionInterface {
    /**
     * Rebuilds through the no-argument constructor, so blending is enabled first, then
     * readFromParcel overwrites the state in the order writeToParcel wrote it.
     */
    public static final Parcelable.Creator<AnimationEffects> CREATOR = new Parcelable.Creator<AnimationEffects>() {
        @Override
        public AnimationEffects createFromParcel(Parcel src) {
            AnimationEffects animationEffects = new AnimationEffects();
            animationEffects.readFromParcel(src);
            return animationEffects;
        }

        @Override
        public AnimationEffects[] newArray(int size) {
            return new AnimationEffects[size];
        }
    };
    /**
     * True once onApply has returned true for the current output size; applyOutputRectangle clears
     * it when width or height changes from a nonzero value, so onApply runs again.
     */
    private boolean m_bOutputApply;

    /**
     * Clip rectangles as fractions of the output frame, each with a time; every
     * applyOutputRectangle call rescales them and resends them to the native arrays.
     */
    private List<VideoObject.ClipPoint> m_lstClipPoints = new ArrayList<VideoObject.ClipPoint>();

    /**
     * Fractions of the output size, copied when set; a null field makes applyOutputRectangle write
     * 0 into the matching native slot.
     */
    private RectF mShowStart, mShowEnd;
    private RectF mClipStart, mClipEnd;

    /**
     * Last list given to setFilterType(List), kept so setAppliedByMainVideo and
     * setAppliedByVisualM can run it through setFilterType again after the binding changes.
     */
    private List<FilterParameters> mFilterParameters;
    /**
     * VisualM this effect is bound to; its native handle is written into native array 2, and
     * recycle clears both.
     */
    private VisualM mTargetVisualM;

    /**
     * Copying goes through the copy constructor; calling clone always throws.
     */
    @Override
    public M clone() {
        throw new UnsupportedOperationException("Not support!");
    }

    public AnimationEffects() {
        super();
        // Every constructor chains here, so blending is enabled on all instances, including ones
        // built by CREATOR.
        setBlendEnabled(true, false);
    }

    /**
     * 滤镜构造
     *
     * @param filterType 滤镜类型
     * @param data       滤镜参数
     * @param from       时间线开始
     * @param to         时间线结束
     */
    public AnimationEffects(int filterType, int data, int from, int to) {
        // Width and height start at 0, which applyOutputRectangle treats as no size yet, so the
        // first real size does not count as a change.
        this();
        setTimelineRange(from, to);
        setWidth(0);
        setHeight(0);
        setShowAngle(0, 0);
        setFilterType(filterType, data);
    }

    /**
     * 滤镜构造
     *
     * @param filterType 滤镜类型
     * @param from       时间线开始
     * @param to         时间线结束
     */
    public AnimationEffects(int filterType, int from, int to) {
        this(filterType, 0, from, to);
    }

    /**
     * 滤镜构造
     *
     * @param from 时间线开始
     * @param to   时间线结束
     */
    public AnimationEffects(int from, int to) {
        // Uses filter type 0 with data 0; for example, new AnimationEffects(500, 2000) spans
        // timeline 500 to 2000.
        this(0, from, to);
    }

    /**
     * 动画滤镜构造
     *
     * @param filterType 滤镜类型
     */
    public AnimationEffects(int filterType) {
        this(filterType, 0, 0);
    }

    /**
     * 滤镜构造
     *
     * @param filterType 滤镜类型
     * @param parameters 滤镜参数
     * @param from       时间线开始
     * @param to         时间线结束
     */
    public AnimationEffects(int filterType, FilterParameters parameters, int from, int to) {
        this();
        setTimelineRange(from, to);
        setWidth(0);
        setHeight(0);
        setShowAngle(0, 0);
        setFilterType(filterType, parameters);
    }

    /**
     * 滤镜构造
     *
     * @param filterType 滤镜类型
     * @param parameters 滤镜参数
     */
    public AnimationEffects(int filterType, FilterParameters parameters) {
        this(filterType, parameters, 0, 0);
    }

    /**
     * 滤镜构造
     *
     * @param animationType 滤镜类型
     * @param from          时间线开始
     * @param to            时间线结束
     */
    public AnimationEffects(AnimationType animationType, int from, int to) {
        this(0, animationType, from, to, null, null);
    }

    /**
     * 滤镜构造
     *
     * @param duration      滤镜持续时长
     * @param animationType 滤镜类型
     * @param from          时间线开始
     * @param to            时间线结束
     */
    public AnimationEffects(int duration, AnimationType animationType, int from, int to) {
        this(duration, animationType, from, to, null, null);
    }

    /**
     * 滤镜构造
     *
     * @param duration      滤镜持续时长
     * @param animationType 滤镜类型
     * @param from          时间线开始
     * @param to            时间线结束
     */
    public AnimationEffects(int duration, AnimationType animationType, int from, int to,
                            RectF showStart, RectF showEnd) {
        this();
        setIntrinsicDuration(duration);
        setAnimationType(animationType);
        // The rectangles are copied by setShowRectangle; unlike the filter constructors, width and
        // height are not zeroed here.
        setShowRectangle(showStart, showEnd);
        setTimelineRange(from, to);
        setShowAngle(0, 0);
    }

    /**
     * 滤镜构造
     *
     * @param parameters 滤镜参数
     * @param from       时间线开始
     * @param to         时间线结束
     */
    public AnimationEffects(FilterParameters parameters, int from, int to) {
        // Wraps the single set in a one-element list; setFilterType may call appendFlag on that
        // element, which changes the caller's FilterParameters object.
        this(Collections.singletonList(parameters), from, to);
    }

    /**
     * 滤镜构造
     *
     * @param parameters 滤镜参数
     * @param from       时间线开始
     * @param to         时间线结束
     */
    public AnimationEffects(List<FilterParameters> parameters, int from, int to) {
        this();
        setTimelineRange(from, to);
        setWidth(0);
        setHeight(0);
        setShowAngle(0, 0);
        setFilterType(parameters);
    }

    /**
     * 复制构造
     */
    public AnimationEffects(AnimationEffects animationEffects) {
        // Only the VisualM state is copied through super; this class's rectangles, clip points,
        // filter list and target keep their field defaults.
        super(animationEffects);
    }

    /**
     * 设置动画类型
     *
     * @param animationType 动画类型
     */
    @Override
    public void setAnimationType(AnimationType animationType) {
        // Defaults to LINER interpolation.
        setAnimationType(animationType, AnimationInterpolation.LINER);
    }

    @Override
    public void setAnimationType(AnimationType animationType, AnimationInterpolation interpolation) {
        // Packs both ordinals into one long, the type in the low bits and the interpolation in
        // bits 32 to 47; for example, type ordinal 3 with interpolation ordinal 1 gives
        // 0x100000003.
        long value = animationType.ordinal();
        value |= (long) (interpolation.ordinal()) << 32 & 0xffff00000000L;
        native_setData(13, value);
    }

    /**
     * 获取动画类型
     *
     * @return 动画类型
     */
    @Override
    public AnimationType getAnimationType() {
        // Reads the same slot 13 and keeps only the low 16 bits, the type ordinal written by
        // setAnimationType; the interpolation is not returned.
        int animType = native_getInteger(13);
        return AnimationType.valueOf(animType & 0xffff);
    }

    /**
     * 设置矩形
     *
     * @param beginRectF 开始矩形
     * @param endRectF   结束矩形
     */
    @Override
    public void setShowRectangle(RectF beginRectF, RectF endRectF) {
        // Stored as copies; the fractions are multiplied by width and height in
        // applyOutputRectangle.
        mShowStart = new RectF(beginRectF);
        mShowEnd = new RectF(endRectF);
    }

    public AnimationEffects setClipRectangle(RectF beginRectF, RectF endRectF) {
        // Copied like the show rectangles; returns this so the call can be chained after
        // construction.
        mClipStart = new RectF(beginRectF);
        mClipEnd = new RectF(endRectF);
        return this;
    }

    /**
     * Returns the stored instance, so changing it changes what the next applyOutputRectangle
     * sends.
     */
    public RectF getClipRectangleStartF() {
        return mClipStart;
    }

    public RectF getClipShowRectangleEndF() {
        return mClipEnd;
    }

    public void addClipTime(RectF clipRectF, int nTime) {
        // The RectF is stored by reference, unlike in setClipRectangle, so later edits by the
        // caller show up at the next apply.
        m_lstClipPoints.add(new VideoObject.ClipPoint(clipRectF, nTime));
    }

    public int getClipListSize() {
        return m_lstClipPoints.size();
    }

    public VideoObject.ClipPoint getClipTime(int nIndex) {
        // Throws IndexOutOfBoundsException outside 0 to getClipListSize() - 1.
        return m_lstClipPoints.get(nIndex);
    }

    /**
     * Clears only the Java list; the native arrays keep the old points until the next
     * applyOutputRectangle rebuilds them.
     */
    public void removeAllClipPoints() {
        m_lstClipPoints.clear();
    }

    public RectF getShowRectangleStartF() {
        return mShowStart;
    }

    public RectF getShowRectangleEndF() {
        return mShowEnd;
    }

    /**
     * 滤镜引擎运行  子类覆盖
     *
     * @return 运行是否成功
     */
    public boolean onApply(EnhanceVideoEditor m_Editor) {
        // Hook run by applyOutputRectangle while the output is not yet applied; returning false
        // makes it run again on the next call, and this default of true marks the effect applied
        // after the first pass.
        return true;
    }

    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor m_Editor) {
        synchronized (this) {
            synchronized (this) {
                // A change from a previously set nonzero size clears the applied flag, while 0 to
                // a real size does not; for example, width 0 then 1280 keeps the flag, and 1280
                // then 1920 clears it.
                if ((width != getWidth() && getWidth() != 0)
                        || (height != getHeight() && getHeight() != 0))
                    m_bOutputApply = false;

                setWidth(width);
                setHeight(height);

                if (mShowStart != null) {
                    // Fractions are scaled by the output size and rounded; for example, left 0.25
                    // and right 0.75 on width 1280 give 320 and 960.
                    Rect showRectangle = new Rect(Math.round(mShowStart.left
                            * width), Math.round(mShowStart.top * height),
                            Math.round(mShowStart.right * width), Math.round(mShowStart.bottom
                            * height));
                    // A zero-area or inverted result, including an all-zero RectF, falls back to
                    // the whole frame 0, 0, width, height.
                    if (showRectangle.isEmpty()) {
                        showRectangle.set(0, 0, width, height);
                    }
                    native_setData(MO_INDEX_RC_START, rectToLong(showRectangle));
                } else
                    native_setData(MO_INDEX_RC_START, 0);

                // The end show rectangle, then both clip rectangles, repeat the same scaling and
                // full-frame fallback in their own native slots.
                if (mShowEnd != null) {
                    Rect showRectangle = new Rect(Math.round(mShowEnd.left
                            * width), Math.round(mShowEnd.top * height),
                            Math.round(mShowEnd.right * width), Math.round(mShowEnd.bottom
                            * height));
                    if (showRectangle.isEmpty()) {
                        showRectangle.set(0, 0, width, height);
                    }
                    native_setData(MO_INDEX_RC_END, rectToLong(showRectangle));
                } else
                    native_setData(MO_INDEX_RC_END, 0);

                if (mClipStart != null) {
                    Rect clipRect = new Rect(Math.round(mClipStart.left
                            * width), Math.round(mClipStart.top * height),
                            Math.round(mClipStart.right * width), Math.round(mClipStart.bottom
                            * height));
                    if (clipRect.isEmpty()) {
                        clipRect.set(0, 0, width, height);
                    }
                    native_setData(MO_INDEX_RC_CLIP_START, rectToLong(clipRect));
                } else
                    native_setData(MO_INDEX_RC_CLIP_START, 0);

                if (mClipEnd != null) {
                    Rect clipRect = new Rect(Math.round(mClipEnd.left
                            * width), Math.round(mClipEnd.top * height),
                            Math.round(mClipEnd.right * width), Math.round(mClipEnd.bottom
                            * height));
                    if (clipRect.isEmpty()) {
                        clipRect.set(0, 0, width, height);
                    }
                    native_setData(MO_INDEX_RC_CLIP_END, rectToLong(clipRect));
                } else
                    native_setData(MO_INDEX_RC_CLIP_END, 0);

                // The native clip arrays are emptied before being rebuilt, so they mirror the
                // current list and no point is sent twice.
                removeInternalClipTimeList();
                for (int nIndex = 0; nIndex < m_lstClipPoints.size(); nIndex++) {
                    Rect clipRect = new Rect();
                    RectF clipRectF = m_lstClipPoints.get(nIndex).rectClip;
                    // Clip points are scaled the same way but get no full-frame fallback, so an
                    // empty rectangle is sent as is.
                    clipRect.set(Math.round(clipRectF.left
                            * width), Math.round(clipRectF.top * height),
                            Math.round(clipRectF.right * width), Math.round(clipRectF.bottom
                            * height));
                    addInternalClipTime(clipRect, m_lstClipPoints.get(nIndex).clipTime);
                }

                // onApply runs only while not applied, and its result becomes the flag, so a true
                // return stops further calls until the size changes.
                if (!m_bOutputApply)
                    m_bOutputApply = onApply(m_Editor);
            }
        }
    }

    /**
     * 添加动画切换时间点
     *
     * @param clipRect 裁剪矩形
     * @param nTime    时间 相对于滤镜开始时间点
     */
    private void addInternalClipTime(Rect clipRect, int nTime) {

        // The rectangle goes into native array 0 and its time into array 1 in the same call,
        // keeping the two arrays in step by position.
        native_setArrayData(0, -1,
                rectToLong(clipRect));

        native_setArrayData(1, -1, nTime);
    }

    /**
     * 删除所有滤镜切换时间点
     *
     * @return 删除成功与否
     */
    private boolean removeInternalClipTimeList() {
        // Both arrays are cleared even if the first call fails; the result is true only when both
        // return a nonnegative value.
        boolean bRet1 = native_removeArrayData(0) >= 0;
        boolean bRet2 = native_removeArrayData(1) >= 0;
        return bRet1 && bRet2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        // Each rectangle is preceded by a presence byte so null fields can be skipped;
        // readFromParcel must read in exactly this order.
        dest.writeByte((byte) (m_bOutputApply ? 1 : 0));
        dest.writeByte((byte) (mShowStart != null ? 1 : 0));
        if (mShowStart != null) dest.writeParcelable(mShowStart, flag);
        dest.writeByte((byte) (mShowEnd != null ? 1 : 0));
        if (mShowEnd != null) dest.writeParcelable(mShowEnd, flag);
        dest.writeByte((byte) (mClipStart != null ? 1 : 0));
        if (mClipStart != null) dest.writeParcelable(mClipStart, flag);
        dest.writeByte((byte) (mClipEnd != null ? 1 : 0));
        if (mClipEnd != null) dest.writeParcelable(mClipEnd, flag);
        VideoObject.ClipPoint[] points = new VideoObject.ClipPoint[m_lstClipPoints.size()];
        m_lstClipPoints.toArray(points);
        // Clip points follow as a Parcelable array, which is empty when the list is empty.
        dest.writeParcelableArray(points, flag);
    }

    @Override
    public void readFromParcel(Parcel src) {
        super.readFromParcel(src);
        m_bOutputApply = src.readByte() == 1;
        // A flag byte of 0 leaves the field at its current value rather than setting it to null.
        if (src.readByte() == 1) {
            mShowStart = src.readParcelable(getClass().getClassLoader());
        }
        if (src.readByte() == 1) {
            mShowEnd = src.readParcelable(getClass().getClassLoader());
        }
        if (src.readByte() == 1) {
            mClipStart = src.readParcelable(getClass().getClassLoader());
        }
        if (src.readByte() == 1) {
            mClipEnd = src.readParcelable(getClass().getClassLoader());
        }

        // readParcelableArray returns a Parcelable[], so each element is cast individually
        Parcelable[] clipPoints = src.readParcelableArray(getClass().getClassLoader());
        // A fresh list replaces the old one, so points added before reading are dropped; a null
        // array yields an empty list.
        m_lstClipPoints = new ArrayList<>();
        for (int index = 0; clipPoints != null && index < clipPoints.length; index++) {
            m_lstClipPoints.add((VideoObject.ClipPoint) clipPoints[index]);
        }
    }

    @Override
    public int getMediaObjectType() {
        return 7;
    }

    @Override
    public int getIntrinsicDuration() {
        int duration = super.getIntrinsicDuration();
        // With no intrinsic duration set, the timeline length is used; for example, from 1000 to
        // 4000 gives 3000.
        if (duration == 0)
            duration = getTimelineTo() - getTimelineFrom();
        return duration;
    }

    @Override
    public int addFilterParametersData(int rgIndex, FilterParameters parameters,
                                       ParcelEx dest, boolean isCurrent) {
        int index = rgIndex;
        // Outside the current entry, the index is written first and clamped to at least 0; for
        // example, rgIndex -1 writes 0 and passes 0 on, yet -1 is returned.
        if (!isCurrent) {
            if (index < 0) {
                index = 0;
            }
            dest.writeInt(index);
        }
        if (null == parameters) {
            // A null set is replaced by a default FilterParameters, so the parcel always carries
            // one entry.
            parameters = new FilterParameters();
        }
        parameters.writeToParcel(dest);
        addFilterParamsDataEx(index, parameters, dest);
        return rgIndex;
    }

    public void setFilterType(int filterType, float data) {
        // Wraps the value in a FilterParameters and goes through the FilterParameters overload.
        FilterParameters parameters = new FilterParameters(data);
        setFilterType(filterType, parameters);
    }

    public void setFilterType(int filterType, int data) {
        FilterParameters parameters = new FilterParameters(data);
        setFilterType(filterType, parameters);

    }

    @Override
    public void setFilterType(List<FilterParameters> filterParameters) {
        mFilterParameters = filterParameters;
        // The first parameter set gets flag (1, 15) only when the effect is bound to a VisualM or
        // to the main video; an empty list or a null first element skips the flag.
        if (filterParameters.size() > 0 && filterParameters.get(0) != null) {
            if (mTargetVisualM != null || isAppliedByMainVideo()) {
                filterParameters.get(0)
                        .appendFlag(1, 15);
            }
        }
        super.setFilterType(filterParameters);
    }

    public void setAppliedByMainVideo(boolean mainVideo) {
        if (mainVideo) {
            // Flag 2 on this object marks the main-video binding, and isAppliedByMainVideo tests
            // the same bit.
            appendFlag(2L);
        } else {
            removeFlag(2L);
        }
        // Running setFilterType again lets the first parameter set pick up the binding flag.
        if (mFilterParameters != null)
            setFilterType(mFilterParameters);
    }

    public boolean isAppliedByMainVideo() {
        return existsFlag(2L);
    }

    public void setAppliedByVisualM(VisualM visualM) {
        mTargetVisualM = visualM;
        // Writes the target's native handle into array 2 at index 1, or 0 when unbinding.
        native_setArrayData(2, 1,
                mTargetVisualM == null ? 0L : mTargetVisualM.m_lNativeHandle);
        if (mTargetVisualM != null) {
            // Binding to a specific VisualM clears the main-video flag.
            setAppliedByMainVideo(false);
        }
        if (mFilterParameters != null)
            setFilterType(mFilterParameters);
    }

    @Override
    public synchronized void recycle() {
        // Drops the target and zeroes its stored handle before super.recycle runs, so no other
        // object's handle is left in native storage.
        mTargetVisualM = null;
        native_setArrayData(2, 1, 0L);
        super.recycle();
    }
}
