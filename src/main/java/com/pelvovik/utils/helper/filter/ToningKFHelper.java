/*
 * Keeps the colour-adjustment filters of a media clip, or of a timed effect, in step with the
 * values held in an IMediaParamImp, storing those values as keyframes at the playhead.
 * replaceToningFilters rebuilds a clip's filter list from ToningHelper output plus the clip's skin
 * beauty, face adjustment and chroma key filters. applyToningToEffects and applyToningToMedia
 * share three passes. First they add any of the four filter kinds (id 0, id 65553, Hsl,
 * HighLightShadow) that the parameters call for and the list lacks. Next they update or insert a
 * keyframe at the playhead time relative to the start, or seed a three-point set on a filter with
 * no frames. Last, they hand each list to FilterHelper.alignLastKeyFrame.
 * setKeyFramesFromAnimation gives filters newly added to a clip one frame per animation point.
 */
package com.pelvovik.utils.helper.filter;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 调色关键帧
 */
public class ToningKFHelper {

    /**
     * 替换调节滤镜列表
     *
     * @param mediaObject 媒体对象
     * @param mMediaObj   媒体参数
     */
    public static void replaceToningFilters(MediaObject mediaObject, IMediaParamImp mMediaObj) {
        // Returns quietly when either argument is null, leaving the clip's filters untouched.
        if (mediaObject == null || mMediaObj == null) return;
        // outList is appended to below, so buildFilterConfigs has to return a list that accepts
        // add. The built toning configs come first and the retained filters follow them.
        final List<VisualFilterConfig> outList = ToningHelper.buildFilterConfigs(mMediaObj);
        try {
            final List<VisualFilterConfig> list = mediaObject.getFilterList();
            if (list != null) {
                for (VisualFilterConfig config : list) {
                    // Only these three kinds carry over from the old list. Every other filter,
                    // including any earlier toning filter, is replaced by the freshly built
                    // configs.
                    if (config instanceof VisualFilterConfig.SkinBeauty ||
                            config instanceof VisualFilterConfig.FaceAdjustment ||
                            config instanceof VisualFilterConfig.ChromaKey) {
                        outList.add(config);
                    }
                }
            }
            // If changeFilterList throws InvalidArgumentException, the trace is printed and not
            // rethrown. Callers get no sign of the failure.
            mediaObject.changeFilterList(outList);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据媒体动画设置关键帧
     *
     * @param config 滤镜配置
     * @param mediaObject 媒体对象
     */
    public static void setKeyFramesFromAnimation(VisualFilterConfig config, MediaObject mediaObject) {
        // Only the first AnimationGroup is read, and mediaObject is dereferenced without a null
        // check. With no groups, or an empty object list, config keeps whatever keyframes it
        // already had.
        final List<AnimationGroup> animationGroups = mediaObject.getAnimGroupList();
        List<AnimationObject> animationObjectList = null;
        if (animationGroups != null && !animationGroups.isEmpty()) {
            animationObjectList = animationGroups.get(0).getAnimationObjectList();
        }
        if (animationObjectList != null && !animationObjectList.isEmpty()) {
            final List<VisualFilterConfigKeyFrame> keyFrames = new ArrayList<>();
            final int count = animationObjectList.size();
            // Every frame is created with the config's own id, so the per-id defaults below follow
            // the filter kind. Example: animation objects at 0 s, 1.5 s and 3 s on an id-0 config
            // give three reset frames at those times.
            int id = config.getId();
            for (int i = 0; i < count; i++) {
                VisualFilterConfigKeyFrame frame = new VisualFilterConfigKeyFrame(id);
                // Id-0 frames get the reset toning values and id-65553 frames get a default value
                // of 0. Frames of any other id carry only their id and time.
                if (id == 0) {
                    ToningHelper.resetToningValues(frame);
                } else if (id == 65553) {
                    frame.setDefaultValue(0);
                }
                frame.setAtTime(animationObjectList.get(i).getAtTime());
                keyFrames.add(frame);
            }
            keyFrames.toString();
            // The config's previous keyframes, if any, are replaced by the new list as a whole.
            config.setKeyFrames(keyFrames);
        }
    }

    /**
     * 应用调节效果到特效
     *
     * @param effectInfo   效果信息
     * @param mediaHandler 媒体处理器
     * @param mMediaObj    媒体参数
     */
    public static void applyToningToEffects(FilterInfo effectInfo, VideoHandlerListener mediaHandler, IMediaParamImp mMediaObj) {
        // Only effectInfo and its EffectMultiple are null-checked. mediaHandler and mMediaObj are
        // dereferenced directly, so callers must pass both.
        if (effectInfo == null) return;
        final EffectMultiple effectMulti = effectInfo.getEffectMultiple();
        if (effectMulti == null) return;
        // 计算相对时间
        final int position = mediaHandler.getCurrentPosition();
        final int effectStartTime = effectInfo.getStart();
        final int effectEndTime = effectInfo.getEnd();
        // atTimeF is the playhead relative to the effect start, passed through ms2s. Example:
        // position 5000 and start 2000 give ms2s(3000). It goes negative when the playhead is
        // before the start.
        final float atTimeF = MiscUtils.ms2s(position - effectStartTime);
        final List<EffectInfo> effectInfoList = effectMulti.getList();
        boolean findColorTemperature = false;
        boolean findToningOpacity = false;
        boolean findHsl = false;
        boolean findHighLightShadow = false;
        // previousSize is taken before anything is appended, so both the id-0 and the id-65553
        // searches scan only the entries present on entry.
        final int previousSize = effectInfoList.size();
        // The id-0 filter is looked for, and created if absent, only when mMediaObj reports some
        // value. The first id-0 entry found stops the search.
        if (mMediaObj.hasAnyValue()) {
            // 查找是否已经存在调色效果，不存在的话则新建添加
            for (int i = 0; i < previousSize; i++) {
                EffectInfo info = effectInfoList.get(i);
                int id = info.getFilterConfig().getId();
                if (id == 0) {
                    findColorTemperature = true;
                    break;
                }
            }
            // A new entry spans the whole effect, from effectStartTime to effectEndTime, with
            // apply range 0. Its keyframes are filled in by the keyframe pass below.
            if (!findColorTemperature) {
                VisualFilterConfig colorConfig = ToningHelper.createToningConfig(mMediaObj);
                EffectInfo newInfo = new EffectInfo(colorConfig);
                newInfo.setTimelineRange(Utils.intMillisToSeconds(effectStartTime), Utils.intMillisToSeconds(effectEndTime));
                newInfo.setApplyRange(0);
                effectInfoList.add(newInfo);
            }
        }
        // 强度
        final boolean isDef = mMediaObj.getKind() != -1 && !Float.isNaN(mMediaObj.getDefaultValue());
        if (isDef) {
            for (int i = 0; i < previousSize; i++) {
                EffectInfo info = effectInfoList.get(i);
                int id = info.getFilterConfig().getId();
                if (id == 65553) {
                    findToningOpacity = true;
                    break;
                }
            }
            if (!findToningOpacity) {
                VisualFilterConfig colorConfig = ToningHelper.createDefaultValueConfig(mMediaObj.getDefaultValue());
                EffectInfo newInfo = new EffectInfo(colorConfig);
                newInfo.setTimelineRange(Utils.intMillisToSeconds(effectStartTime), Utils.intMillisToSeconds(effectEndTime));
                newInfo.setApplyRange(0);
                effectInfoList.add(newInfo);
            }
        }
        // mCurrentSize is read after the appends above, so the Hsl search also sees entries just
        // added. A type check is used here rather than an id.
        final int mCurrentSize = effectInfoList.size();
        // Hsl
        final VisualFilterConfig.Hsl hsl = mMediaObj.getHsl();
        // Hsl is handled only when mMediaObj supplies one that reports itself valid.
        if (hsl != null && hsl.isValid()) {
            for (int i = 0; i < mCurrentSize; i++) {
                EffectInfo info = effectInfoList.get(i);
                VisualFilterConfig filter = info.getFilterConfig();
                if (filter instanceof VisualFilterConfig.Hsl) {
                    findHsl = true;
                    break;
                }
            }
            if (!findHsl) {
                VisualFilterConfig.Hsl hslTemp = mMediaObj.getHsl();
                EffectInfo newInfo = new EffectInfo(hslTemp);
                newInfo.setTimelineRange(Utils.intMillisToSeconds(effectStartTime), Utils.intMillisToSeconds(effectEndTime));
                newInfo.setApplyRange(0);
                effectInfoList.add(newInfo);
            }
            // findHsl ends up true whether the entry was found or added. In the keyframe pass it
            // only means that valid Hsl values exist, and it gates seeding an Hsl entry that has
            // no frames.
            findHsl = true;
        }
        // 高光阴影
        final int newSize2 = effectInfoList.size();
        final VisualFilterConfig.HighLightShadow shadowFilter = mMediaObj.getHighLightShadow();
        if (shadowFilter != null && shadowFilter.isValid()) {
            for (int i = 0; i < newSize2; i++) {
                EffectInfo info = effectInfoList.get(i);
                VisualFilterConfig filter = info.getFilterConfig();
                if (filter instanceof VisualFilterConfig.HighLightShadow) {
                    findHighLightShadow = true;
                    break;
                }
            }
            if (!findHighLightShadow) {
                VisualFilterConfig.HighLightShadow highLightShadow = mMediaObj.getHighLightShadow();
                EffectInfo newInfo = new EffectInfo(highLightShadow);
                newInfo.setTimelineRange(Utils.intMillisToSeconds(effectStartTime), Utils.intMillisToSeconds(effectEndTime));
                newInfo.setApplyRange(0);
                effectInfoList.add(newInfo);
            }
            // As with findHsl, this flag now only records that valid highlight/shadow values
            // exist.
            findHighLightShadow = true;
        }

        // The keyframe pass visits every entry, including those appended above. The branch is
        // chosen by id 65553 or id 0 first, then by Hsl or HighLightShadow type, and entries of
        // any other kind are skipped.
        int size = effectInfoList.size();
        for (int i = 0; i < size; i++) {
            VisualFilterConfigKeyFrame frameTemp = null;
            EffectInfo info = effectInfoList.get(i);
            VisualFilterConfig filter = info.getFilterConfig();
            final int filterId = filter.getId();
            if (filterId == 65553) {
                // 如果在时间内有关键帧则直接更新，没有则新建关键帧
                List<VisualFilterConfigKeyFrame> frames = filter.getKeyFrames();
                // A frame within 0.1 s of atTimeF counts as the playhead frame, and only the first
                // such frame is updated. Example: frames at 0, 2.95 and 6 with atTimeF 3.0 give
                // |2.95 − 3.0| = 0.05, so the 2.95 frame takes the new value. With atTimeF 3.2, a
                // new frame is made instead.
                if (frames != null && frames.size() > 0) {
                    VisualFilterConfigKeyFrame frame;
                    final int size2 = frames.size();
                    for (int j = 0; j < size2; j++) {
                        frame = frames.get(j);
                        if (Math.abs(frame.getAtTime() - atTimeF) < 0.1f) {
                            frame.setDefaultValue(mMediaObj.getDefaultValue());
                            frameTemp = frame;
                            break;
                        }
                    }
                    if (frameTemp == null) {
                        // 如果没有新建
                        frameTemp = new VisualFilterConfigKeyFrame(65553, mMediaObj.getDefaultValue());
                        frameTemp.setAtTime(atTimeF);
                        // The new frame goes in at index 0 and depends on the following sort to
                        // move it into time order.
                        frames.add(0, frameTemp);
                    }
                    FilterHelper.sortKeyFrames(frames);
                } else {
                    // With no frames, the three-point set is built only when the intensity values
                    // are usable. Otherwise the entry stays without keyframes.
                    if (isDef) {
                        // 三个点，开始，当前，结束点
                        List<VisualFilterConfigKeyFrame> frameList = new ArrayList<>();
                        frameTemp = new VisualFilterConfigKeyFrame(65553, mMediaObj.getDefaultValue());
                        frameTemp.setAtTime(0);
                        frameList.add(frameTemp);

                        VisualFilterConfigKeyFrame f = new VisualFilterConfigKeyFrame(65553, mMediaObj.getDefaultValue());
                        f.setAtTime(atTimeF);
                        frameList.add(f);

                        VisualFilterConfigKeyFrame b = new VisualFilterConfigKeyFrame(65553, mMediaObj.getDefaultValue());
                        // The end point sits at the effect's own length, read from the EffectInfo
                        // end and start times, so it lines up with the range set when the entry
                        // was created.
                        b.setAtTime(info.getEndTime() - info.getStartTime());
                        frameList.add(b);
                        filter.setKeyFrames(frameList);
                        FilterHelper.sortKeyFrames(frameList);
                    }
                }
            } else if (filterId == 0) {
                // Same update-or-insert rule as the intensity branch, but
                // ToningHelper.applyMediaParams writes all toning values into the matched or new
                // frame.
                List<VisualFilterConfigKeyFrame> frames = filter.getKeyFrames();
                if (frames != null && frames.size() > 0) {
                    frameTemp = null;
                    VisualFilterConfigKeyFrame frame;
                    final int size2 = frames.size();
                    for (int j = 0; j < size2; j++) {
                        frame = frames.get(j);
                        if (Math.abs(frame.getAtTime() - atTimeF) < 0.1f) {
                            frameTemp = frame;
                            ToningHelper.applyMediaParams(frameTemp, mMediaObj);
                            break;
                        }
                    }
                    if (frameTemp == null) {
                        // 如果没有新建
                        frameTemp = new VisualFilterConfigKeyFrame(0);
                        frameTemp.setAtTime(atTimeF);
                        ToningHelper.applyMediaParams(frameTemp, mMediaObj);
                        frames.add(0, frameTemp);
                    }
                    FilterHelper.sortKeyFrames(frames);
                } else {
                    // Unlike the other three kinds, this branch checks no flag before building the
                    // three-point set. An id-0 effect with no frames gets frames from mMediaObj
                    // even when hasAnyValue() is false.
                    List<VisualFilterConfigKeyFrame> frameList = new ArrayList<>();
                    frameTemp = new VisualFilterConfigKeyFrame(0);
                    ToningHelper.applyMediaParams(frameTemp, mMediaObj);
                    frameTemp.setAtTime(0);
                    frameList.add(frameTemp);

                    VisualFilterConfigKeyFrame f = new VisualFilterConfigKeyFrame(0);
                    ToningHelper.applyMediaParams(f, mMediaObj);
                    f.setAtTime(atTimeF);
                    frameList.add(f);

                    VisualFilterConfigKeyFrame b = new VisualFilterConfigKeyFrame(0);
                    ToningHelper.applyMediaParams(b, mMediaObj);
                    b.setAtTime(info.getEndTime() - info.getStartTime());
                    frameList.add(b);
                    FilterHelper.sortKeyFrames(frameList);
                    filter.setKeyFrames(frameList);
                }
            } else if (filter instanceof VisualFilterConfig.Hsl) {
                // Frames are written from the current mMediaObj.getHsl() at each use. An existing
                // Hsl entry is updated here even if it was not added in this call.
                final List<VisualFilterConfigKeyFrame> frames = filter.getKeyFrames();
                if (frames != null && frames.size() > 0) {
                    frameTemp = null;
                    VisualFilterConfigKeyFrame frame;
                    final int size2 = frames.size();
                    for (int j = 0; j < size2; j++) {
                        frame = frames.get(j);
                        if (Math.abs(frame.getAtTime() - atTimeF) < 0.1f) {
                            frameTemp = frame;
                            ToningHelper.applyHsl(frameTemp, mMediaObj.getHsl());
                            break;
                        }
                    }
                    if (frameTemp == null) {
                        // 如果没有新建
                        frameTemp = new VisualFilterConfigKeyFrame(66070);
                        frameTemp.setAtTime(atTimeF);
                        ToningHelper.applyHsl(frameTemp, mMediaObj.getHsl());
                        frames.add(0, frameTemp);
                    }
                    FilterHelper.sortKeyFrames(frames);
                } else {
                    // Seeds start, playhead and end frames only when valid Hsl values were
                    // supplied. An Hsl entry with no frames is otherwise left as is.
                    if (findHsl) {
                        // 三个点，开始，当前，结束点
                        List<VisualFilterConfigKeyFrame> frameList = new ArrayList<>();
                        frameTemp = new VisualFilterConfigKeyFrame(66070);
                        ToningHelper.applyHsl(frameTemp, mMediaObj.getHsl());
                        frameTemp.setAtTime(0);
                        frameList.add(frameTemp);

                        VisualFilterConfigKeyFrame f = new VisualFilterConfigKeyFrame(66070);
                        ToningHelper.applyHsl(f, mMediaObj.getHsl());
                        f.setAtTime(atTimeF);
                        frameList.add(f);

                        VisualFilterConfigKeyFrame b = new VisualFilterConfigKeyFrame(66070);
                        ToningHelper.applyHsl(b, mMediaObj.getHsl());
                        b.setAtTime(info.getEndTime() - info.getStartTime());
                        frameList.add(b);
                        FilterHelper.sortKeyFrames(frameList);
                        filter.setKeyFrames(frameList);
                    }
                }
            } else if (filter instanceof VisualFilterConfig.HighLightShadow) {
                // Mirrors the Hsl branch, using the current getHighLightShadow() values and frames
                // with id 66072.
                final List<VisualFilterConfigKeyFrame> frames = filter.getKeyFrames();
                if (frames != null && frames.size() > 0) {
                    frameTemp = null;
                    VisualFilterConfigKeyFrame frame;
                    final int size2 = frames.size();
                    for (int j = 0; j < size2; j++) {
                        frame = frames.get(j);
                        if (Math.abs(frame.getAtTime() - atTimeF) < 0.1f) {
                            frameTemp = frame;
                            ToningHelper.applyHighLightShadow(frameTemp, mMediaObj.getHighLightShadow());
                            break;
                        }
                    }
                    if (frameTemp == null) {
                        // 如果没有新建
                        frameTemp = new VisualFilterConfigKeyFrame(66072);
                        frameTemp.setAtTime(atTimeF);
                        ToningHelper.applyHighLightShadow(frameTemp, mMediaObj.getHighLightShadow());
                        frames.add(0, frameTemp);
                    }
                    FilterHelper.sortKeyFrames(frames);
                } else {
                    // Seeding here depends on findHighLightShadow, which is true only when valid
                    // highlight/shadow values were supplied.
                    if (findHighLightShadow) {
                        // 三个点，开始，当前，结束点
                        List<VisualFilterConfigKeyFrame> frameList = new ArrayList<>();
                        frameTemp = new VisualFilterConfigKeyFrame(66072);
                        ToningHelper.applyHighLightShadow(frameTemp, mMediaObj.getHighLightShadow());
                        frameTemp.setAtTime(0);
                        frameList.add(frameTemp);

                        VisualFilterConfigKeyFrame f = new VisualFilterConfigKeyFrame(66072);
                        ToningHelper.applyHighLightShadow(f, mMediaObj.getHighLightShadow());
                        f.setAtTime(atTimeF);
                        frameList.add(f);

                        VisualFilterConfigKeyFrame b = new VisualFilterConfigKeyFrame(66072);
                        ToningHelper.applyHighLightShadow(b, mMediaObj.getHighLightShadow());
                        b.setAtTime(info.getEndTime() - info.getStartTime());
                        frameList.add(b);
                        FilterHelper.sortKeyFrames(frameList);
                        filter.setKeyFrames(frameList);
                    }
                }
            }
        }
        // 调整各调色效果的关键帧
        for (EffectInfo info : effectInfoList) {
            VisualFilterConfig filter = info.getFilterConfig();
            final int filterId = filter.getId();
            if (filterId == 65553 ||
                    filterId == 0 ||
                    filterId == 66070 ||
                    filterId == 66072) {
                List<VisualFilterConfigKeyFrame> frames = filter.getKeyFrames();
                FilterHelper.alignLastKeyFrame(atTimeF, Utils.intMillisToSeconds(effectEndTime - effectStartTime), frames);
            }
        }
    }

    /**
     * 应用调节效果到媒体
     *
     * @param mediaObject  媒体对象
     * @param mediaHandler 媒体处理器
     * @param mMediaObj    媒体参数
     * @param mStartTime   开始时间
     * @param mEndTime     结束时间
     */
    public static void applyToningToMedia(MediaObject mediaObject, VideoHandlerListener mediaHandler, IMediaParamImp mMediaObj, int mStartTime, int mEndTime) {
        // Works on the clip's own filter list in place. Returns when the clip or its list is null,
        // while mediaHandler and mMediaObj must be non-null.
        if (mediaObject == null) return;
        final List<VisualFilterConfig> filterList = mediaObject.getFilterList();
        if (filterList == null) return;
        // 计算相对时间
        final int position = mediaHandler.getCurrentPosition();
        // atTimeF is the playhead relative to mStartTime, the caller's clip start. Example:
        // position 4500 and mStartTime 1500 give ms2s(3000).
        final float atTimeF = MiscUtils.ms2s(position - mStartTime);
        boolean findColorTemperature = false;
        boolean findToningOpacity = false;
        boolean findHsl = false;
        boolean findHighLightShadow = false;
        // The whole list is scanned for an id-0 filter, including any added earlier in this call.
        if (mMediaObj.hasAnyValue()) {
            // 查找是否已经存在调色效果，不存在的话则新建添加
            for (VisualFilterConfig filter : filterList) {
                int id = filter.getId();
                if (id == 0) {
                    findColorTemperature = true;
                    break;
                }
            }
            if (!findColorTemperature) {
                VisualFilterConfig colorConfig = ToningHelper.createToningConfig(mMediaObj);
                // A newly created filter is seeded with one frame per animation point of the clip
                // before it joins the list. The keyframe pass below then updates or extends those
                // frames.
                setKeyFramesFromAnimation(colorConfig, mediaObject);
                filterList.add(colorConfig);
            }
        }

        // 强度
        final boolean isDef = mMediaObj.getKind() != -1 && !Float.isNaN(mMediaObj.getDefaultValue());
        if (isDef) {
            for (VisualFilterConfig filter : filterList) {
                int id = filter.getId();
                if (id == 65553) {
                    findToningOpacity = true;
                    break;
                }
            }
            if (!findToningOpacity) {
                VisualFilterConfig colorConfig = ToningHelper.createDefaultValueConfig(mMediaObj.getDefaultValue());
                setKeyFramesFromAnimation(colorConfig, mediaObject);
                filterList.add(colorConfig);
            }
        }

        // Hsl
        final VisualFilterConfig.Hsl hsl = mMediaObj.getHsl();
        if (hsl != null && hsl.isValid()) {
            findHsl = false;
            for (VisualFilterConfig filter : filterList) {
                if (filter instanceof VisualFilterConfig.Hsl) {
                    findHsl = true;
                    break;
                }
            }
            if (!findHsl) {
                // The Hsl object returned by mMediaObj is itself given keyframes and added to the
                // clip's filter list.
                setKeyFramesFromAnimation(hsl, mediaObject);
                filterList.add(hsl);
                findHsl = true;
            } else {
                // findHsl is true after either branch. It only gates seeding an Hsl filter that
                // has no frames.
                findHsl = true;
            }
        }

        // 高光阴影
        final VisualFilterConfig.HighLightShadow shadowFilter = mMediaObj.getHighLightShadow();
        if (shadowFilter != null && shadowFilter.isValid()) {
            for (VisualFilterConfig filter : filterList) {
                if (filter instanceof VisualFilterConfig.HighLightShadow) {
                    findHighLightShadow = true;
                    break;
                }
            }
            if (!findHighLightShadow) {
                // As with Hsl, the object from mMediaObj is given animation keyframes and added to
                // the list directly.
                setKeyFramesFromAnimation(shadowFilter, mediaObject);
                filterList.add(shadowFilter);
                findHighLightShadow = true;
            } else {
                findHighLightShadow = true;
            }
        }
        // duration is the clip length from mStartTime to mEndTime. It places every end frame and
        // is passed to the final alignment.
        final float duration = Utils.intMillisToSeconds(mEndTime - mStartTime);
        final int size = filterList.size();
        // Visits every filter, including those appended above, choosing the branch by id 65553, id
        // 0, Hsl type or HighLightShadow type.
        for (int i = 0; i < size; i++) {
            VisualFilterConfigKeyFrame frameTemp = null;
            VisualFilterConfig filter = filterList.get(i);
            final int filterId = filter.getId();
            if (filterId == 65553) {
                // 如果在时间内有关键帧则直接更新，没有则新建关键帧
                List<VisualFilterConfigKeyFrame> frames = filter.getKeyFrames();
                // Unlike the effect version, this scan updates every frame within 0.1 s of the
                // playhead. Once a match is found, it stops at the first frame more than 0.1 s
                // later. Example: frames 0, 2.95, 3.05 and 6 with atTimeF 3.0 update both 2.95 and
                // 3.05, leave position1 at 2, and stop at 6.
                if (frames != null && !frames.isEmpty()) {
                    // 保存添加的帧的所在位置
                    int position1 = 0;
                    VisualFilterConfigKeyFrame frame;
                    final int size2 = frames.size();
                    for (int j = 0; j < size2; j++) {
                        frame = frames.get(j);
                        float timeF = frame.getAtTime();
                        float timeR = timeF - atTimeF;
                        if (Math.abs(timeR) < 0.1f) {
                            frame.setDefaultValue(mMediaObj.getDefaultValue());
                            frameTemp = frame;
                            // 如果相同则不用添加
                            position1 = j;
                        } else if (frameTemp != null) {
                            if (timeR > 0.1f) {
                                break;
                            }
                        }
                    }
                    // position1 is still 0 whenever no frame matched, so the new frame goes in at
                    // the head and the sort moves it into place.
                    if (frameTemp == null) {
                        // 如果没有新建
                        frameTemp = new VisualFilterConfigKeyFrame(65553, mMediaObj.getDefaultValue());
                        frameTemp.setAtTime(atTimeF);
                        frames.add(position1, frameTemp);
                    }
                    FilterHelper.sortKeyFrames(frames);
                } else {
                    // With no frames, the start, playhead and end set is seeded only when the
                    // intensity values are usable.
                    if (isDef) {
                        // 三个点，开始，当前，结束点
                        List<VisualFilterConfigKeyFrame> frameList = new ArrayList<>();
                        frameTemp = new VisualFilterConfigKeyFrame(65553, mMediaObj.getDefaultValue());
                        frameTemp.setAtTime(0);
                        frameList.add(frameTemp);

                        VisualFilterConfigKeyFrame f = new VisualFilterConfigKeyFrame(65553, mMediaObj.getDefaultValue());
                        f.setAtTime(atTimeF);
                        frameList.add(f);

                        VisualFilterConfigKeyFrame b = new VisualFilterConfigKeyFrame(65553, mMediaObj.getDefaultValue());
                        // The end point is placed at duration, the clip length derived from the
                        // caller's start and end times.
                        b.setAtTime(duration);
                        frameList.add(b);
                        filter.setKeyFrames(frameList);
                        FilterHelper.sortKeyFrames(frameList);
                    }
                }
            } else if (filter.getId() == 0) {
                // Same multi-match scan as the intensity branch, with all toning values written by
                // ToningHelper.applyMediaParams.
                List<VisualFilterConfigKeyFrame> frames = filter.getKeyFrames();
                if (frames != null && !frames.isEmpty()) {
                    frameTemp = null;
                    // 保存添加的帧的所在位置
                    int position1 = 0;
                    VisualFilterConfigKeyFrame frame;
                    final int size2 = frames.size();
                    for (int j = 0; j < size2; j++) {
                        frame = frames.get(j);
                        float timeF = frame.getAtTime();
                        float timeR = timeF - atTimeF;
                        if (Math.abs(timeR) < 0.1f) {
                            frameTemp = frame;
                            ToningHelper.applyMediaParams(frameTemp, mMediaObj);
                            position1 = j;
                        } else if (frameTemp != null) {
                            if (timeR > 0.1f) {
                                break;
                            }
                        }
                    }
                    // Here a new frame goes in at position1 + 1, which is index 1 when nothing
                    // matched. The list holds at least one frame in this branch, so the index is
                    // in range, and the sort restores time order.
                    if (frameTemp == null) {
                        // 如果没有新建
                        frameTemp = new VisualFilterConfigKeyFrame(0);
                        frameTemp.setAtTime(atTimeF);
                        ToningHelper.applyMediaParams(frameTemp, mMediaObj);
                        frames.add(position1 + 1, frameTemp);
                    }
                    FilterHelper.sortKeyFrames(frames);
                } else {
                    // Unlike the other three kinds, this branch checks no flag before building the
                    // three-point set. An id-0 filter with no frames gets frames from mMediaObj
                    // even when hasAnyValue() is false.
                    List<VisualFilterConfigKeyFrame> frameList = new ArrayList<>();
                    frameTemp = new VisualFilterConfigKeyFrame(0);
                    ToningHelper.applyMediaParams(frameTemp, mMediaObj);
                    frameTemp.setAtTime(0);
                    frameList.add(frameTemp);

                    VisualFilterConfigKeyFrame f = new VisualFilterConfigKeyFrame(0);
                    ToningHelper.applyMediaParams(f, mMediaObj);
                    f.setAtTime(atTimeF);
                    frameList.add(f);

                    VisualFilterConfigKeyFrame b = new VisualFilterConfigKeyFrame(0);
                    ToningHelper.applyMediaParams(b, mMediaObj);
                    b.setAtTime(duration);
                    frameList.add(b);
                    FilterHelper.sortKeyFrames(frameList);
                    filter.setKeyFrames(frameList);
                }
            } else if (filter instanceof VisualFilterConfig.Hsl) {
                // Hsl frames are written from the hsl captured at the start of this call. It may
                // be null or invalid when this filter was already on the clip.
                List<VisualFilterConfigKeyFrame> frames = filter.getKeyFrames();
                if (frames != null && !frames.isEmpty()) {
                    frameTemp = null;
                    // 保存添加的帧的所在位置
                    int position1 = 0;
                    VisualFilterConfigKeyFrame frame;
                    final int size2 = frames.size();
                    for (int j = 0; j < size2; j++) {
                        frame = frames.get(j);
                        float timeF = frame.getAtTime();
                        float timeR = timeF - atTimeF;
                        if (Math.abs(timeR) < 0.1f) {
                            frameTemp = frame;
                            ToningHelper.applyHsl(frameTemp, hsl);
                            position1 = j;
                        } else if (frameTemp != null) {
                            if (timeR > 0.1f) {
                                break;
                            }
                        }
                    }
                    if (frameTemp == null) {
                        // 如果没有新建
                        frameTemp = new VisualFilterConfigKeyFrame(66070);
                        frameTemp.setAtTime(atTimeF);
                        ToningHelper.applyHsl(frameTemp, hsl);
                        // Inserted at position1, which is 0 when no frame matched. The following
                        // sort orders it by time.
                        frames.add(position1, frameTemp);
                    }
                    FilterHelper.sortKeyFrames(frames);
                } else {
                    // A filter with no frames gets start, playhead and end frames only when valid
                    // Hsl values were supplied.
                    if (findHsl) {
                        // 三个点，开始，当前，结束点
                        List<VisualFilterConfigKeyFrame> frameList = new ArrayList<>();
                        frameTemp = new VisualFilterConfigKeyFrame(66070);
                        ToningHelper.applyHsl(frameTemp, hsl);
                        frameTemp.setAtTime(0);
                        frameList.add(frameTemp);

                        VisualFilterConfigKeyFrame f = new VisualFilterConfigKeyFrame(66070);
                        ToningHelper.applyHsl(f, hsl);
                        f.setAtTime(atTimeF);
                        frameList.add(f);

                        VisualFilterConfigKeyFrame b = new VisualFilterConfigKeyFrame(66070);
                        ToningHelper.applyHsl(b, hsl);
                        b.setAtTime(duration);
                        frameList.add(b);
                        FilterHelper.sortKeyFrames(frameList);
                        filter.setKeyFrames(frameList);
                    }
                }
            } else if (filter instanceof VisualFilterConfig.HighLightShadow) {
                // Mirrors the Hsl branch using shadowFilter and frames with id 66072.
                List<VisualFilterConfigKeyFrame> frames = filter.getKeyFrames();
                if (frames != null && !frames.isEmpty()) {
                    frameTemp = null;
                    // 保存添加的帧的所在位置
                    int position1 = 0;
                    VisualFilterConfigKeyFrame frame;
                    final int size2 = frames.size();
                    for (int j = 0; j < size2; j++) {
                        frame = frames.get(j);
                        float timeF = frame.getAtTime();
                        float timeR = timeF - atTimeF;
                        if (Math.abs(timeR) < 0.1f) {
                            frameTemp = frame;
                            ToningHelper.applyHighLightShadow(frameTemp, shadowFilter);
                            position1 = j;
                        } else if (frameTemp != null) {
                            if (timeR > 0.1f) {
                                break;
                            }
                        }
                    }
                    if (frameTemp == null) {
                        // 如果没有新建
                        frameTemp = new VisualFilterConfigKeyFrame(66072);
                        frameTemp.setAtTime(atTimeF);
                        ToningHelper.applyHighLightShadow(frameTemp, shadowFilter);
                        // Same head insertion as the Hsl branch, resolved by the sort that
                        // follows.
                        frames.add(position1, frameTemp);
                    }
                    FilterHelper.sortKeyFrames(frames);
                } else {
                    // Seeding depends on findHighLightShadow, which is true only when shadowFilter
                    // was valid.
                    if (findHighLightShadow) {
                        // 三个点，开始，当前，结束点
                        List<VisualFilterConfigKeyFrame> frameList = new ArrayList<>();
                        frameTemp = new VisualFilterConfigKeyFrame(66072);
                        ToningHelper.applyHighLightShadow(frameTemp, shadowFilter);
                        frameTemp.setAtTime(0);
                        frameList.add(frameTemp);

                        VisualFilterConfigKeyFrame f = new VisualFilterConfigKeyFrame(66072);
                        ToningHelper.applyHighLightShadow(f, shadowFilter);
                        f.setAtTime(atTimeF);
                        frameList.add(f);

                        VisualFilterConfigKeyFrame b = new VisualFilterConfigKeyFrame(66072);
                        ToningHelper.applyHighLightShadow(b, shadowFilter);
                        b.setAtTime(duration);
                        frameList.add(b);
                        FilterHelper.sortKeyFrames(frameList);
                        filter.setKeyFrames(frameList);
                    }
                }
            }
        }
        // 调整各调色效果的关键帧
        for (VisualFilterConfig filter : filterList) {
            Objects.toString(filter);
            final int filterId = filter.getId();
            if (filterId == 65553 ||
                    filterId == 0 ||
                    filterId == 66070 ||
                    filterId == 66072) {
                List<VisualFilterConfigKeyFrame> frames = filter.getKeyFrames();
                FilterHelper.alignLastKeyFrame(atTimeF, duration, frames);
            }
        }
    }
}
