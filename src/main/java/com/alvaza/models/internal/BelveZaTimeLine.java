/*
 * Places one fragment on a composition timeline. It holds a start time, a trimmed window of the
 * fragment's source duration, and the effect, group and audio lists. It turns each draw request
 * into a render progress for a lazily built AERender.ComposeContext. The constructor clamps the
 * trim to the source and stores it as fractions through setTrimProgress, then setTimeRange fixes
 * the start and duration. createRenderer must run before drawAt, seekTo or bindEffects can do
 * anything, and recycle releases the renderer and the off-screen bitmap so that a later
 * createRenderer builds a fresh one.
 */
package com.alvaza.models.internal;

import android.content.Context;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.BelveZaInfo;

import java.util.ArrayList;
import java.util.List;

import timeline.LottieThumb;

/**
 * 这个是辅助AEFragmentInfo 类的一个可以求取不同Timeline 的时间信息的类
 *
 */

public class BelveZaTimeLine implements TimedCanvasLayer {
    private String tag = "AEFragTimeLineInfo";
    public final FragmentInfoImpl fragmentInfo;
    private float startTime;
    /**
     * Created by createRenderer and dropped by recycle; being transient, like groups, Java
     * serialization skips it.
     */
    private transient AERender.ComposeContext renderer;
    private transient List<MGroup> groups;
    private List<LottieThumb> effects;
    private List<LottieThumb> extraEffects;
    private List<AudioObject> audioObjects;
    private float trimStart;
    private float trimEnd;
    private float duration;

    /**
     * Trim window as fractions of the source duration; setTrimProgress is the only writer and
     * always keeps actualDurationProgress equal to end minus start.
     */
    private float trimStartProgress = 0f;
    private float trimEndProgress = 1.0f;
    private float actualDurationProgress = 1.0f;
    /**
     * Keeps the last off-screen frame drawn when the render type is 1; each new frame recycles the
     * previous one.
     */
    private BitmapEx cachedBitmap = null;
    private boolean active;
    public final boolean repeatable;
    /**
     * Set by setTimeRange when the end time is NaN or infinite; drawAt then reads its percent
     * argument as a time rather than a fraction.
     */
    private boolean infiniteDuration;
    private BelveZaInfo.FlexibleTimeParam flexibleTime;

    /**
     * Delegates with no flexible-time parameters.
     */
    public BelveZaTimeLine(FragmentInfoImpl info, float startTime, float trimStart, float trimEnd, boolean repeatable) {
        this(info, startTime, trimStart, trimEnd, null, repeatable);
    }

    public void addGroup(MGroup group) {
        groups.add(group);
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    public void stopRender(){
        if (renderer != null)
            renderer.stop();
    }
    /**
     * Clears groups and audio and deactivates, but keeps effects, trim and the renderer; recycle
     * is the call that clears those.
     */
    public void reset(){
        groups.clear();
        audioObjects.clear();
        active = false;
    }

    public BelveZaTimeLine(FragmentInfoImpl info, float startTime, float trimStart, float trimEnd, BelveZaInfo.FlexibleTimeParam flexibleTime, boolean repeatable) {
        this.repeatable = repeatable;
        this.fragmentInfo = info;
        this.startTime = startTime;
        groups = new ArrayList<>();
        effects = new ArrayList<>();
        extraEffects = new ArrayList<>();
        audioObjects = new ArrayList<>();

        // A positive trimEnd selects an explicit window: with source 10, trimStart -2 and trimEnd
        // 15 clamp to 0 and 10, giving progress 0 to 1 and duration 10. Otherwise the whole source
        // is used.
        if (trimEnd > 0) {
            //表示属于有效范围
            trimStart = Math.max(0, Math.min(trimStart, getSourceDuration()));
            trimEnd = Math.max(0, Math.min(trimEnd, getSourceDuration()));
            this.trimStart = trimStart;
            this.trimEnd = trimEnd;
            this.setTrimProgress(trimStart / getSourceDuration(), trimEnd / getSourceDuration());
        } else {
            this.duration = getSourceDuration();
            this.trimStart = 0;
            this.trimEnd = duration;
            this.setTrimProgress(0, 1);
        }
        // For a start of zero or more this keeps the duration just computed, because setTimeRange
        // subtracts the start again.
        this.setTimeRange(startTime, this.duration + startTime, flexibleTime);
    }

    public FragmentInfoImpl getFragment() {
        return fragmentInfo;
    }

    public float getSourceDuration() {
        return fragmentInfo.getDuration();
    }

    public BelveZaInfo getBelveZaInfo() {
        return fragmentInfo;
    }

    @Override
    public float getDuration() {
        return this.duration;
    }

    @Override
    public float getEndTime() {
        return startTime + getDuration();
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    public void addAudioObject(AudioObject audioObject) {
        audioObjects.add(audioObject);
    }

    public AERender.ComposeContext getRenderer() {
        return renderer;
    }

    public List<LottieThumb> getEffects() {
        return effects;
    }

    public List<MGroup> getGroups() {
        return groups;
    }

    public List<LottieThumb> getExtraEffects() {
        return extraEffects;
    }

    public List<AudioObject> getAudioObjects() {
        return audioObjects;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public boolean isActive() {
        return active;
    }

    public void recycle() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;

        groups.clear();
        effects.clear();
        extraEffects.clear();
        // Resetting the trim also resets duration to the full source length.
        setTrimProgress(0, 1);
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    /**
     * Requires createRenderer first, since the renderer is used without a null check.
     */
    public void bindEffects() {
        renderer.bindEffects(effects, extraEffects, fragmentInfo);
    }

    @Override
    public String toString() {
        return "AEFragTimeLineInfo{" +
                "hash=" + hashCode() +
                ", mStartTime=" + startTime +
                ", mTrimStartProgress=" + trimStartProgress +
                ", mTrimEndProgress=" + trimEndProgress +
                ", mActualDurationProgress=" + actualDurationProgress +
                ", mDuration=" + duration +
                '}';
    }

    /**
     * 设置有效范围。
     *
     * @param startTime 相对这个 BelveZaTimeLine 偏移时间
     * @param endTime   相对这个 BelveZaTimeLine 偏移时间
     */
    public void setTimeRange(float startTime, float endTime, BelveZaInfo.FlexibleTimeParam flexibleTime) {
        this.flexibleTime = flexibleTime;
        // A NaN or negative start leaves the current start as it was. A finite positive end sets
        // duration to end minus start, and a finite end of zero or less falls back to the source
        // duration. A NaN or infinite end marks the timeline unbounded, with a placeholder
        // duration of 1.
        if (!Float.isNaN(startTime) && startTime >= 0) {
            this.startTime = startTime;
        }
        if (!Float.isNaN(endTime) && !Float.isInfinite(endTime)) {
            infiniteDuration = false;
            if (endTime > 0)
                duration = endTime - this.startTime;
            else {
                duration = getSourceDuration();
            }
        } else {
            infiniteDuration = true;
            duration = 1;//infinite
        }
    }

    /**
     * Maps a time to a source progress in which the first getFixedStart and last getFixedEnd units
     * play once and the middle loops. A time inside the last getFixedEnd of actualDuration maps
     * onto the source's tail: with source 10, fixedEnd 3, actual 20 and time 18, the result is (10
     * - 3 + 1) / 10 = 0.8.
     */
    public static float computeFlexibleProgress(BelveZaInfo.FlexibleTimeParam flexibleTime, float sourceDuration, float actualDuration, float timeUs) {

        //need scale
        if (!Float.isInfinite(timeUs) && timeUs >= actualDuration - flexibleTime.getFixedEnd()) {

            float elapsedInFixedEnd = timeUs - (actualDuration - flexibleTime.getFixedEnd());

            float progressUs = sourceDuration - flexibleTime.getFixedEnd() + elapsedInFixedEnd;
            return progressUs / sourceDuration;

        }

        // The loop length is the middle part: with source 10, fixedStart 2, fixedEnd 3 and
        // fixedStart visible, time 10 becomes 8, then 8 % 5 = 3, plus 2 = 5, so progress is 0.5.
        // Negative play times skip the modulo, and a middle length of zero makes the modulo NaN.
        float durationUs = (sourceDuration - flexibleTime.getFixedStart() - flexibleTime.getFixedEnd());
        float playTimeUs = flexibleTime.isFixedStartVisibility() ?
                timeUs - flexibleTime.getFixedStart() : timeUs;

        if (playTimeUs >= 0) {
            playTimeUs %= durationUs;
        }

        playTimeUs = flexibleTime.isFixedStartVisibility() ? //mFixedStart
                playTimeUs + flexibleTime.getFixedStart() : playTimeUs;

        return playTimeUs / sourceDuration;

    }


    @Override
    public void drawAt(Canvas canvas, float percent) {
        if (renderer == null)
            return;
        float progress;

        // Unbounded timelines read percent as a time. Without flexible params it wraps by the
        // source duration, so source 4 and time 9 give 1 / 4 = 0.25. Passing infinity as
        // actualDuration means the fixed-end branch is never entered for a finite time.
        if (infiniteDuration) {
            if (flexibleTime != null) {
                progress = computeFlexibleProgress(flexibleTime, getSourceDuration(), Float.POSITIVE_INFINITY, percent);
            } else {
                //无限时长走这里。
                float duration = getSourceDuration();
                progress = (percent % duration) / duration;
            }

        } else {

            // Bounded timelines read percent as a 0..1 fraction of this timeline. Trim 0.2 to 0.7
            // with percent 0.5 gives 0.2 + 0.5 * 0.5 = 0.45, while percent 1.2 would give 0.8 and
            // is capped at 0.7. The flexible path first converts percent to a time by multiplying
            // by the duration.
            if (flexibleTime != null) {
                progress = computeFlexibleProgress(flexibleTime, getSourceDuration(), getDuration(), percent * getDuration());
            } else {
                //计算插值
                progress = trimStartProgress + (percent * actualDurationProgress);
                progress = Math.min(progress, trimEndProgress);//不允许越界
            }

        }
        renderer.setProgress(progress);
        // 1 表示先绘制到离屏位图
        if (fragmentInfo.getRenderType() == 1) {
            // Render type 1 draws into a fresh canvas-sized ARGB bitmap and composites it at the
            // origin. The bitmap stays in cachedBitmap until the next frame or recycle frees it.
            BitmapEx mTmpBitmap = BitmapEx.createBitmap(canvas.getWidth(), canvas.getHeight(), BitmapEx.Config.ARGB_8888);
            com.alvaza.graphics.Canvas canvas1 = new com.alvaza.graphics.Canvas(mTmpBitmap);
            renderer.draw(canvas1);
            canvas.drawBitmap(mTmpBitmap, 0, 0, null);
            if (cachedBitmap != null && !cachedBitmap.isRecycled())
                cachedBitmap.recycle();
            cachedBitmap = mTmpBitmap;
        } else {
            renderer.draw(canvas);
        }

    }

    /**
     * Builds the renderer only once; later calls keep the existing one and ignore the new context
     * and mode until recycle clears it.
     */
    public void createRenderer(Context context, boolean isPlayOrThumb) {
        if (renderer == null) {
            renderer = new AERender.ComposeContext(context);
            renderer.setPlayMode(isPlayOrThumb);
            renderer.setFragmentInfo(fragmentInfo);
            renderer.setImagesFolder(fragmentInfo.getImagesFolder());
            renderer.setComposition(fragmentInfo.getComposition());
        }
    }

    /**
     * Does nothing without a renderer; the progress is passed on multiplied by 1000.
     */
    public void seekTo(float progress) {
        if (renderer != null)
            renderer.seekTo(progress * 1000);
    }

    /**
     * Also recomputes duration from the fragment's full length, so 0.2 to 0.7 on a 10-unit source
     * gives 5; returns this for chaining.
     */
    public BelveZaTimeLine setTrimProgress(float start, float end) {
        this.trimStartProgress = start;
        this.trimEndProgress = end;
        this.actualDurationProgress = this.trimEndProgress - this.trimStartProgress;
        this.duration = actualDurationProgress * this.fragmentInfo.getDuration();
        return this;
    }


    public void setPlaybackEnabled(boolean b) {
        if (renderer != null) {
            renderer.setPlaybackEnabled(b);
        }
    }
}
