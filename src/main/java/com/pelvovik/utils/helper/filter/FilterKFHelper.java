/*
 * Builds and edits keyframes for the first keyframe-capable filter of a clip, using the current
 * playback position relative to the clip start. Keyframes are seeded either from the clip's first
 * animation group or by writing a frame at the current time. An existing frame is overwritten when
 * one lies within 0.1 s, otherwise a new frame is appended. The list is then sorted with
 * FilterHelper.sortKeyFrames, and FilterHelper.alignLastKeyFrame makes the tail frame copy the one
 * before it. Head frames at exactly 0 and tail frames at the clip length are never overwritten by
 * these edits.
 */
package com.pelvovik.utils.helper.filter;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜关键帧辅助类
 */
public class FilterKFHelper {


    /**
     * 根据动画初始化关键帧滤镜
     */
    public static void initKeyFramesFromAnimation(VisualFilterConfig filterConfig, MediaObject mediaObject) {
        // Only the first animation group is read. A missing or empty group list or object list
        // leaves the config untouched.
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        List<AnimationObject> animationObjectList = null;
        if (animGroupList != null && animGroupList.size() > 0)
            animationObjectList = animGroupList.get(0).getAnimationObjectList();
        if (animationObjectList == null || animationObjectList.size() == 0) return;
        int id = filterConfig.getId();
        if (FilterHelper.isKeyFrameFilter(id)) {
            // One frame per animation object, in the same order, each with default value 0 and the
            // config's filter file path. The new list replaces any existing keyframes; ids that
            // are not keyframe filters are left as they are.
            List<VisualFilterConfigKeyFrame> keyFrameList = new ArrayList<>();
            int size = animationObjectList.size();
            for (int index = 0; index < size; index++) {
                AnimationObject animationObject = animationObjectList.get(index);
                VisualFilterConfigKeyFrame filterConfigKeyFrame = new VisualFilterConfigKeyFrame(id);
                filterConfigKeyFrame.setDefaultValue(0);
                filterConfigKeyFrame.setFilterFilePath(filterConfig.getFilterFilePath());
                filterConfigKeyFrame.setAtTime(animationObject.getAtTime());
                keyFrameList.add(filterConfigKeyFrame);
            }
            filterConfig.setKeyFrames(keyFrameList);
        }
    }

    /**
     * 设置关键帧
     */
    public static void updateEffectKeyFrame(FilterInfo data, VideoHandlerListener videoHandler,
                                            float percent) {
        if (data == null || data.getEffectMultiple() == null) return;
        List<EffectInfo> multipleList = data.getEffectMultiple().getList();
        if (multipleList == null) return;
        // Both positions are int milliseconds converted to seconds, so time is the playhead offset
        // inside this clip.
        float time = Utils.intMillisToSeconds(videoHandler.getCurrentPosition())
                - Utils.intMillisToSeconds(data.getStartTime());
        // Only the first effect whose filter is a keyframe filter is edited, because of the break
        // below.
        for (EffectInfo md : multipleList) {
            VisualFilterConfig filterConfig = md.getFilterConfig();
            int id = filterConfig.getId();
            if (FilterHelper.isKeyFrameFilter(id)) {
                List<VisualFilterConfigKeyFrame> keyFrameList = filterConfig.getKeyFrames();
                if (keyFrameList != null && keyFrameList.size() > 0) {
                    int sameTimeIndex = 0, found = 0;
                    for (VisualFilterConfigKeyFrame frame : keyFrameList) {
                        // A frame matches when within 0.1 s of time, unless it sits exactly at 0
                        // or within 0.01 s of the effect length (end minus start). For example,
                        // with length 5 and time 4.95, the frame at 5.0 is skipped and a new frame
                        // at 4.95 is appended instead.
                        if (Math.abs(frame.getAtTime() - time) < 0.1f
                                && frame.getAtTime() != 0f
                                && Math.abs(frame.getAtTime() - (md.getEndTime() - md.getStartTime())) > 0.01f) {
                            found = 1;
                            break;
                        }
                        sameTimeIndex += 1;
                    }
                    // The new frame carries only id, filter path, time and percent as its default
                    // value; nothing is kept from a frame it replaces.
                    VisualFilterConfigKeyFrame filterConfigKeyFrameLast = new VisualFilterConfigKeyFrame(id);
                    filterConfigKeyFrameLast.setFilterFilePath(filterConfig.getFilterFilePath());
                    filterConfigKeyFrameLast.setAtTime(time);
                    filterConfigKeyFrameLast.setDefaultValue(percent);
                    if (found == 1) {
                        keyFrameList.set(sameTimeIndex, filterConfigKeyFrameLast);
                    } else {
                        keyFrameList.add(filterConfigKeyFrameLast);
                    }
                    FilterHelper.sortKeyFrames(keyFrameList);
                    md.getFilterConfig().setKeyFrames(keyFrameList);
                } else {
                    // With no keyframes, percent goes to the lookup config's default value and the
                    // keyframe list stays empty.
                    VisualFilterConfig config = data.getLookupConfig();
                    if (config != null) config.setDefaultValue(percent);
                }
                break;
            }
        }
        // 更新后使尾部关键帧与倒数第二帧一致
        for (EffectInfo md : multipleList) {
            // Alignment uses data.getDuration() as the end time, while matching above used the
            // effect's end minus start. Alignment is skipped when time is at or past the duration.
            VisualFilterConfig filterConfig = md.getFilterConfig();
            int id = filterConfig.getId();
            if (FilterHelper.isKeyFrameFilter(id)) {
                List<VisualFilterConfigKeyFrame> keyFrameList = filterConfig.getKeyFrames();
                FilterHelper.alignLastKeyFrame(time, data.getDuration(), keyFrameList);
                break;
            }
        }
    }

    public static void applyFilterKeyFrame(MediaObject mediaObject, VideoHandlerListener videoHandler,
                                           VisualFilterConfig filterConfig, float startTime, float endTime) {
        // With no filter list, nothing is seeded or edited.
        List<VisualFilterConfig> filterList = mediaObject.getFilterList();
        if (filterList == null) return;
        boolean found = false;
        for (VisualFilterConfig config : filterList) {
            if (FilterHelper.isKeyFrameFilter(config.getId())) {
                found = true;
                break;
            }
        }
        // Only when the list holds no keyframe filter is filterConfig seeded from the clip's
        // animation and appended, so it becomes the filter edited below.
        if (!found && filterConfig != null) {
            initKeyFramesFromAnimation(filterConfig, mediaObject);
            filterList.add(filterConfig);
        }
        // Unlike updateEffectKeyFrame, startTime here is already in seconds and is subtracted
        // directly.
        float time = Utils.intMillisToSeconds(videoHandler.getCurrentPosition()) - startTime;
        for (VisualFilterConfig config : filterList) {
            if (FilterHelper.isKeyFrameFilter(config.getId())) {
                List<VisualFilterConfigKeyFrame> keyFrameList = config.getKeyFrames();
                if (keyFrameList != null && keyFrameList.size() > 0) {
                    // Same match rule as updateEffectKeyFrame, with endTime minus startTime as the
                    // clip length.
                    int sameTimeIndex = 0, found2 = 0;
                    for (VisualFilterConfigKeyFrame frame : keyFrameList) {
                        if (Math.abs(frame.getAtTime() - time) < 0.1f
                                && frame.getAtTime() != 0f
                                && Math.abs(frame.getAtTime() - (endTime - startTime)) > 0.01f) {
                            found2 = 1;
                            break;
                        }
                        sameTimeIndex += 1;
                    }
                    VisualFilterConfigKeyFrame filterConfigKeyFrameLast;
                    // When filterConfig is given, the frame takes its id, path and default value;
                    // otherwise it is built from the matched config with default value 0.
                    if (filterConfig != null) {
                        filterConfigKeyFrameLast = new VisualFilterConfigKeyFrame(filterConfig.getId());
                        filterConfigKeyFrameLast.setFilterFilePath(filterConfig.getFilterFilePath());
                        filterConfigKeyFrameLast.setAtTime(time);
                        filterConfigKeyFrameLast.setDefaultValue(filterConfig.getDefaultValue());
                    } else {
                        filterConfigKeyFrameLast = new VisualFilterConfigKeyFrame(config.getId());
                        filterConfigKeyFrameLast.setFilterFilePath(config.getFilterFilePath());
                        filterConfigKeyFrameLast.setAtTime(time);
                        filterConfigKeyFrameLast.setDefaultValue(0);
                    }
                    if (found2 == 1) {
                        keyFrameList.set(sameTimeIndex, filterConfigKeyFrameLast);
                    } else {
                        keyFrameList.add(filterConfigKeyFrameLast);
                    }
                    FilterHelper.sortKeyFrames(keyFrameList);
                    config.setKeyFrames(keyFrameList);
                } else {
                    // With no keyframes, the value lands on the config's own default value instead
                    // of a frame.
                    config.setDefaultValue(filterConfig != null ? filterConfig.getDefaultValue() : 0);
                }
                break;
            }
        }
        for (VisualFilterConfig config : filterList) {
            if (FilterHelper.isKeyFrameFilter(config.getId())) {
                List<VisualFilterConfigKeyFrame> keyFrameList = config.getKeyFrames();
                // The tail frame is aligned against the clip length; for example, times 2 to 8
                // give 6 s.
                FilterHelper.alignLastKeyFrame(time, endTime - startTime, keyFrameList);
                break;
            }
        }
    }
}
