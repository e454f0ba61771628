/*
 * Places one animation fragment on the editing timeline and draws it. The constructor clamps the
 * clip range into the source length and turns it into trim fractions. setTrimRange and updateTime
 * then derive the duration, and draw maps each call's time to a composition progress through
 * getEffectiveProgress before handing it to the renderer. The renderer exists only between
 * initRenderer and release, and applyToRenderer needs it to be there.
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

import belveza.LottieThumb;

public class BelveZaTimeLineInfo implements TimelineDrawable {

    public final BelveZaInfoImpl timeLine;
    public final boolean enabled;
    private String name = "AEFragTimeLineInfo";
    private aerender.FragmentRenderer renderer;
    private float startTime;
    private float duration;
    //裁剪进源视频裁剪信息
    private float clipStart;
    private float clipEnd;
    private List<MGroup> groups;
    private List<LottieThumb> effects;
    private List<LottieThumb> overlays;
    private List<AudioObject> audioObjects;
    private float trimStartProgress = 0.0f;
    private float trimEndProgress = 1.0f;
    private float actualDurationProgress = 1.0f;
    private BelveZaInfo.FlexibleTimeParam flexibleTimeParam;
    /**
     * Set by updateTime when the end time is NaN or infinite; duration is then a placeholder of 1,
     * and progress wraps over the source instead.
     */
    private boolean infiniteDuration;
    private boolean visible;
    private BitmapEx frameBitmap = null;

    public BelveZaTimeLineInfo(BelveZaInfoImpl belveZaInfo, float startTime, float clipStart, float clipEnd, boolean enabled) {
        this(belveZaInfo, startTime, clipStart, clipEnd, null, enabled);
    }

    /**
     * A positive clipEnd clamps both bounds into 0..source duration, so source 10 with clip -1..12
     * becomes 0..10 and trim 0..1; otherwise the whole source is used. The closing updateTime
     * keeps the trimmed duration: start 3 and duration 4 give end 7 and 7 - 3 = 4.
     */
    public BelveZaTimeLineInfo(BelveZaInfoImpl belveZaInfo, float startTime, float clipStart, float clipEnd, BelveZaInfo.FlexibleTimeParam flexibleTimeParam, boolean enabled) {
        this.enabled = enabled;
        this.timeLine = belveZaInfo;
        this.startTime = startTime;
        groups = new ArrayList<>();
        effects = new ArrayList<>();
        overlays = new ArrayList<>();
        audioObjects = new ArrayList<>();
        if (clipEnd > 0.f) {
            clipStart = Math.max(0, Math.min(clipStart, getSourceDuration()));
            clipEnd = Math.max(0, Math.min(clipEnd, getSourceDuration()));
            this.clipStart = clipStart;
            this.clipEnd = clipEnd;
            setTrimRange(clipStart / getSourceDuration(), clipEnd / getSourceDuration());
        } else {
            this.duration = getSourceDuration();
            clipStart = 0;
            clipEnd = getSourceDuration();
            this.clipStart = clipStart;
            this.clipEnd = clipEnd;
            setTrimRange(0, 1);
        }
        updateTime(startTime, startTime + duration, flexibleTimeParam);
    }

    public void addGroup(MGroup group) {
        groups.add(group);
    }

    public void addAudioObject(AudioObject audioObject) {
        audioObjects.add(audioObject);
    }

    public void applyToRenderer() {
        renderer.applyLayers(effects, overlays, timeLine);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void destroyRenderer() {
        if (renderer != null)
            renderer.stop();
    }

    /**
     * Clears only groups and audio objects and hides the fragment; effects, overlays, trim and
     * renderer stay.
     */
    public void reset() {
        groups.clear();
        audioObjects.clear();
        visible = false;
    }

    public float getSourceDuration() {
        return timeLine.getDuration();
    }

    @Override
    public float getEndTime() {
        return startTime + getDuration();
    }

    /**
     * Also empties effects and overlays, and setTrimRange(0, 1) resets duration to the full
     * source; draw then does nothing until initRenderer runs again.
     */
    public void release() {
        if (frameBitmap != null && !frameBitmap.isRecycled()) frameBitmap.recycle();
        frameBitmap = null;
        groups.clear();
        effects.clear();
        overlays.clear();
        setTrimRange(0, 1);
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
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
     * A NaN or negative start keeps the old one, and duration is measured from whichever start
     * remains, so start 2 and end 7 give 5. A NaN or infinite end sets the infinite flag with a
     * placeholder duration of 1; an end of zero or less falls back to the source duration.
     */
    public void updateTime(float startTime, float endTime, BelveZaInfo.FlexibleTimeParam flexibleTimeParam) {
        this.flexibleTimeParam = flexibleTimeParam;

        if (!Float.isNaN(startTime) && startTime >= 0) this.startTime = startTime;

        if (Float.isNaN(endTime) || Float.isInfinite(endTime)) {
            this.duration = 1;
            infiniteDuration = true;
        } else {
            infiniteDuration = false;
            if (endTime > 0) this.duration = endTime - this.startTime;
            else this.duration = getSourceDuration();
        }
    }

    /**
     * In the finite case the time is a 0..1 fraction of the duration: trim 0.2..0.6 and time 0.5
     * give 0.2 + 0.5 × 0.4 = 0.4, capped at 0.6. In the infinite case it is a source time wrapped
     * over the source, so source 4 and time 9 give 0.25. A flexible parameter routes both through
     * computeFixedProgress.
     */
    private float getEffectiveProgress(float singleEffectiveTime) {
        float realProgress;

        // 如果duration为光年或NaN,不需要计算和比较值了
        if (infiniteDuration) {
            if (flexibleTimeParam != null) {
                realProgress = computeFixedProgress(flexibleTimeParam, getSourceDuration(),
                        Float.POSITIVE_INFINITY, singleEffectiveTime);
            } else {
                realProgress = singleEffectiveTime % getSourceDuration() / getSourceDuration();
            }

        } else {

            if (flexibleTimeParam != null) {

                realProgress = computeFixedProgress(flexibleTimeParam,
                        getSourceDuration(), getDuration(), singleEffectiveTime * getDuration());

            } else {
                realProgress = Math.min(trimStartProgress + singleEffectiveTime * actualDurationProgress, trimEndProgress);
            }

        }
        return realProgress;
    }

    @Override
    public void draw(Canvas canvas, float singleEffectiveTime) {

        if (renderer != null) {

            float progress = getEffectiveProgress(singleEffectiveTime);

            //1- 设置Composition progress， 即时间帧
            renderer.setProgress(progress);
            //如果是线程渲染，画纹理，否则，直接画
            if (getTimeLine().getRenderType() == 1) {
                // This path allocates a full-size bitmap on every frame; the renderer draws into
                // it, it is copied onto the target, and it replaces the previous cached frame.
                final BitmapEx bitmap = BitmapEx.createBitmap(canvas.getWidth(), canvas.getHeight(), BitmapEx.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                renderer.draw(c);

                canvas.drawBitmap(bitmap, 0, 0, null);

                if (frameBitmap != null && !frameBitmap.isRecycled()) frameBitmap.recycle();
                frameBitmap = bitmap;
            } else
                renderer.draw(canvas);
        }
    }

    /**
     * Builds the renderer only once; later calls, even with a different content-scale flag, leave
     * it unchanged.
     */
    public void initRenderer(Context context, boolean sEnableContentScale) {
        if (renderer == null) {
            renderer = new aerender.FragmentRenderer(context);
            renderer.setEnableContentScale(sEnableContentScale);
            renderer.setFragmentInfo(timeLine);
            renderer.setImagesFolder(timeLine.getImagesFolder());
            renderer.setComposition(timeLine.getComposition());
        }
    }

    public void seekTo(float singleTime) {

        if (renderer != null) renderer.seekTo(singleTime * 1000.f);
    }

    /**
     * Both arguments are fractions of the source duration, and duration follows from them: source
     * 10 with 0.2..0.6 gives 0.4 and duration 4. A later updateTime can overwrite that duration.
     */
    public BelveZaTimeLineInfo setTrimRange(float trimStartProgress, float trimEndProgress) {
        this.trimStartProgress = trimStartProgress;
        this.trimEndProgress = trimEndProgress;
        this.actualDurationProgress = trimEndProgress - trimStartProgress;
        this.duration = actualDurationProgress * timeLine.getDuration();
        return this;
    }

    public void setRendererFlag(boolean isMultiThread) {
        if (renderer != null) {
            renderer.setMultiThread(isMultiThread);
        }
    }

    /**
     * 根据可变时间参数和实际播放所需时长，计算当前调用时间的aefragment的渲染时间比例
     */
    public static float computeFixedProgress(BelveZaInfo.FlexibleTimeParam flexibleTime, float sourceDuration, float realDuration, float time) {
        // Times before the fixed tail, and NaN or infinite ones, loop inside the flexible middle;
        // times in the last fixedEnd map onto the source's tail. An infinite realDuration makes
        // the threshold infinite, so finite times always loop. Example with source 10, fixedStart
        // 2, fixedEnd 3, realDuration 20 and a visible start: time 8 gives 6 % 5 = 1, time 3,
        // progress 0.3; time 18 gives 10 - 3 + 1 = 8, progress 0.8.
        if (Float.isInfinite(time) || !(time >= realDuration - flexibleTime.getFixedEnd())) {

            float realFlexibleDuration = sourceDuration - flexibleTime.getFixedStart() - flexibleTime.getFixedEnd();

            float flexibleTimePosition;

            if (flexibleTime.isFixedStartVisibility()) {
                flexibleTimePosition = time - flexibleTime.getFixedStart();
            } else {
                flexibleTimePosition = time;
            }

            // Negative positions, which are times still inside the visible fixed start, are not
            // wrapped, so time 1 in that example stays 1 and gives 0.1.
            if (flexibleTimePosition >= 0) {
                flexibleTimePosition = flexibleTimePosition % realFlexibleDuration;
            }

            if (flexibleTime.isFixedStartVisibility()) {
                time = flexibleTimePosition + flexibleTime.getFixedStart();
            } else {
                time = flexibleTimePosition;
            }
        } else {
            time = sourceDuration - flexibleTime.getFixedEnd() + (time - (realDuration - flexibleTime.getFixedEnd()));
        }

        return time / sourceDuration;
    }

    public BelveZaInfoImpl getTimeLine() {
        return timeLine;
    }

    public BelveZaInfo getBelveZaInfo() {
        return timeLine;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    public aerender.FragmentRenderer getRenderer() {
        return renderer;
    }

    /**
     * Returns the live effects list that applyToRenderer sends, not a copy; the other list getters
     * work the same way.
     */
    public List<LottieThumb> getLayers() {
        return effects;
    }

    public List<MGroup> getGroups() {
        return groups;
    }

    public List<LottieThumb> getOverlays() {
        return overlays;
    }

    public List<AudioObject> getAudioObjects() {
        return audioObjects;
    }

    public float getClipEnd() {
        return clipEnd;
    }

    public float getClipStart() {
        return clipStart;
    }

    public boolean isVisible() {
        return visible;
    }
}
