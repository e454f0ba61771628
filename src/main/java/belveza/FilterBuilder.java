/*
 * Turns a media item's mask, effect, magnifier and animation settings into lists of
 * VisualM.FilterParameters and hands them to a VisualM. Each apply method builds a fresh list,
 * fills it in a fixed order through the add and build helpers, then passes it to setFilterType and
 * optionally calls rebuild. A mask either adds time-segmented parameters to the list or is routed
 * to the VisualM as gray media. Animation entries can be held back for export through the
 * FilterRegistry lookup.
 */
package belveza;

import android.graphics.Rect;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.utils.MiscUtils;

import animation.AnimatableObject;
import filter.FilterRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 * @exclude
 */
public class FilterBuilder {
    /**
     * A non-empty start clip rectangle on the bound image wins over the media's own size; 1f *
     * forces float division, so a 1920 by 1080 clip gives about 1.778.
     */
    public static float getAspectRatio(MediaObject mediaObject, ImageObject bindedImageObject) {
        if (bindedImageObject != null) {
            Rect rect = bindedImageObject.getClipRectangleStart();
            if (rect != null && !rect.isEmpty()) {
                // 有裁剪区域时使用裁剪区域的宽高比
                return 1f * rect.width() / rect.height();
            }
            return 1f * mediaObject.getWidth() / mediaObject.getHeight();
        } else {
            return 1f * mediaObject.getWidth() / mediaObject.getHeight();
        }
    }

    /**
     * 蒙版参数（按关键帧拆分时间段）
     */
    public static List<VisualM.FilterParameters> buildMaskParameters(MaskObject maskObject, float duration, float aspectRatio) {
        List<VisualM.FilterParameters> filterList = new ArrayList<>();
        List<MaskObject.KeyFrame> keyFrameList = maskObject.getFrameList();
        // With no key frames the whole mask becomes one parameter set from its current values,
        // with no timeline range set here.
        if (keyFrameList == null || keyFrameList.isEmpty()) {
            VisualM.FilterParameters param = maskObject.build();
            param.put("aspectRatio", aspectRatio);
            filterList.add(param);
        } else {
            int _timelineDuration = MiscUtils.s2ms(duration);
            // Each key frame earlier than the duration yields one segment interpolating toward the
            // following list entry. For example, if s2ms gives 0, 1000 and 2000 for three key
            // frames and 3000 for the duration, the segments are 0-1000, 1000-2000 and 2000-3000,
            // the last ending at a frame synthesized from the mask's current properties.
            for (int i = 0; i < keyFrameList.size(); i++) {
                MaskObject.KeyFrame keyFrame = keyFrameList.get(i);
                int timeMs = MiscUtils.s2ms(keyFrame.getAtTime());
                if (timeMs < _timelineDuration) {
                    MaskObject.KeyFrame next = null;
                    if (i < (keyFrameList.size() - 1)) {
                        next = keyFrameList.get(i + 1);
                    }
                    if (next == null) { // 补上最后一个fill
                        next = new MaskObject.KeyFrame(duration);
                        next.setAngle(maskObject.getAngle())
                                .setCenter(maskObject.getCenter())
                                .setCornerRadius(maskObject.getCornerRadius())
                                .setDisf(maskObject.getDisf())
                                .setFeather(maskObject.getFeather())
                                .setInvert(maskObject.isInvert())
                                .setSize(maskObject.getSize());
                    }
                    VisualM.FilterParameters param = keyFrame.build(next);
                    // The last list entry always ends at the timeline duration; earlier entries
                    // end at the next key frame's time, even when that lies past the duration.
                    param.setTimelineRange(timeMs, i == (keyFrameList.size() - 1) ? _timelineDuration : MiscUtils.s2ms(next.getAtTime()));
                    param.filterType = maskObject.getMaskId();
                    param.put("aspectRatio", aspectRatio);
                    filterList.add(param);
                    // Exact float comparison: a segment whose end frame sits exactly at the
                    // duration stops the loop.
                    if (next.getAtTime() == duration) { // 最后
                        break;
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * The screen flag is appended before one of two direction flags chosen by isOut; callers
     * forward their reserved argument as isOut.
     */
    public static void applyAnimation(VisualM.FilterParameters param, SimpleAnimation simpleAnimation, boolean isOut) {
        param.filterType = simpleAnimation.getAnimId();// 设置滤镜动画id
        if (simpleAnimation.isScreen()) {
            param.appendFlag(2);
        }
        param.setDuration(MiscUtils.s2ms(simpleAnimation.getCycleDuration()));
        if (isOut) {
            param.appendFlag(4);
        } else {
            param.appendFlag(1, 15);
        }
    }

    /**
     * 更新滤镜（特效、蒙版）
     */
    public static void updateFilters(MediaObject mediaObject,
                                     VisualM visualM, int start) {
        // update is false, so no rebuild happens here and callers must rebuild the VisualM
        // themselves.
        applyFilters(mediaObject, visualM, start, false, false);
    }

    /**
     * 更新滤镜（特效、蒙版）
     */
    public static void applyFilters(MediaObject mediaObject,
                                    VisualM visualM,
                                    int start,
                                    boolean update,
                                    boolean force) {
        ArrayList<VisualM.FilterParameters> outerList = new ArrayList<>();
        // Effect filters are collected only for ImageObject targets and sit ahead of any mask
        // segments. With update set, an ImageObject is rebuilt here and again after its filter
        // list is replaced below.
        if (visualM instanceof ImageObject) {
            ImageObject imageObject = (ImageObject) (visualM);
            EffectFilters.addEffectFilters(mediaObject, 1.0f, imageObject, outerList);

            if (update) {
                visualM.rebuild(force);
            }
        }
        applyMaskFilter(outerList, mediaObject.getMaskObject(), mediaObject, start, visualM);

        // A null visualM still receives the mask's side effects on mediaObject but gets no filter
        // list.
        if (visualM != null) {
            visualM.setFilterType(outerList);
            if (update) {
                visualM.rebuild(force);
            }
        }
    }

    public static void applyMaskAndAnimations(MediaObject mediaObject,
                                              MaskObject maskObject,
                                              float timelineValue,
                                              VisualM visualM,
                                              int endAt,
                                              boolean update,
                                              boolean force) {
        // visualM is dereferenced unchecked, so it must be non-null. Entries go in the order mask
        // segments, animations, magnifiers.
        ArrayList<VisualM.FilterParameters> list = new ArrayList<>();
        applyMaskFilter(list, maskObject, mediaObject, timelineValue, visualM);
        addAnimationFilters(list, mediaObject, endAt, false);
        addMagnifierFilters(list, mediaObject);
        visualM.setFilterType(list, true);
        if (update) {
            visualM.rebuild(force);
        }
    }

    public static void applyMaskFilter(List<VisualM.FilterParameters> outerList,
                                       MaskObject maskObject,
                                       MediaObject mediaObject,
                                       float timelineValue,
                                       VisualM visualM) {
        // A null mask leaves both the list and the VisualM untouched.
        if (maskObject != null) {
            ImageObject bindedImageObject = mediaObject.getBindedImageObject();
            float aspectRatio = getAspectRatio(mediaObject, bindedImageObject);
            // A mask whose media file exists is applied as gray media rather than added to
            // outerList; legacy masks pass fixed arguments plus the clip rectangle, others pass
            // the repeat setting and the key-frame segments.
            if (MiscUtils.existsFile(EnhanceVideoEditor.getContext(), maskObject.getMediaPath())) {
                // Blending on mediaObject is enabled even when visualM is null, though no gray
                // media is then set.
                mediaObject.setBlendEnabled(true);
                if (visualM != null) {
                    maskObject.setGrayMedia(true);
                    visualM.setBlendEnabled(true);
                    if (maskObject.isLegacyMode()) {
                        visualM.setGrayMediaFilePath(maskObject.getMediaPath(), 0, 0xff, maskObject.getClipRectF());
                    } else {
                        visualM.setGrayMediaFilePath(maskObject.getMediaPath(), maskObject.isRepeat(), buildMaskParameters(maskObject, timelineValue, aspectRatio));
                    }
                }
            } else if (maskObject.getMaskId() > 0) {
                // Without a media file, a positive mask id adds shape-mask segments to outerList.
                // Gray media is cleared only when a bound image and visualM exist.
                if (visualM != null) {
                    visualM.setBlendEnabled(true);
                }
                mediaObject.setBlendEnabled(true);
                if (bindedImageObject != null && visualM != null) {
                    maskObject.setGrayMedia(false);
                    visualM.setGrayMediaFilePath(null, 0, 0, null);
                }
                outerList.addAll(buildMaskParameters(maskObject, timelineValue, aspectRatio));
            } else if (maskObject.isGrayMedia()) { // 有绑定图片资源，要切换
                if (bindedImageObject != null) {
                    maskObject.setGrayMedia(false);
                    visualM.setGrayMediaFilePath(null, 1, 0xff, null);
                }
            }
        }
    }

    public static void addMagnifierFilters(List<VisualM.FilterParameters> outerList,
                                           MediaObject mediaObject) {
        List<EffectInfo> magnifierList = mediaObject.getMagnifierList();
        if (magnifierList != null) {
            EffectFilters.addMagnifierEffects(magnifierList, outerList);
        }
    }

    public static void addAnimationFilters(List<VisualM.FilterParameters> list,
                                           AnimatableObject<?> media,
                                           int endAt,
                                           boolean reserved) {
        // forExport is false, so isAnimationAllowed accepts every animation id.
        collectAnimationFilters(list, media, endAt, reserved, false);
    }

    public static void collectAnimationFilters(List<VisualM.FilterParameters> list,
                                               AnimatableObject<?> media,
                                               int endAt,
                                               boolean reserved,
                                               boolean forExport) {
        VisualM.FilterParameters param;
        SimpleAnimation simpleAnimation = media.getAnimation(1);
        // Slot 1 is accepted with zero duration or as a kok animation, whereas slots 2 and 3 need
        // a positive duration. Entries are appended in slot order 1, 2, 3.
        if (simpleAnimation != null && (simpleAnimation.getDuration() >= 0 || simpleAnimation.isKok())) {
            if (isAnimationAllowed(simpleAnimation.getAnimId(), forExport)) {
                param = new VisualM.FilterParameters();
                // A negative duration passes the check above only when kok, so it always lands in
                // the full-span branch.
                if (!simpleAnimation.isKok() && simpleAnimation.getDuration() != 0) {
                    param.setTimelineRange(MiscUtils.s2ms(simpleAnimation.getStart()), MiscUtils.s2ms(simpleAnimation.getEnd()));
                } else {
                    // 时长为0或kok动画时覆盖整个时间段
                    int duration = MiscUtils.s2ms(endAt);
                    param.setTimelineRange(0, duration);
                }
                // Slots 1 and 2 carry this flag pair; slot 3 does not.
                param.appendFlag(8, 1);
                applyAnimation(param, simpleAnimation, reserved);
                list.add(param);
            }
        }

        simpleAnimation = media.getAnimation(2);
        // Slots 2 and 3 are also dropped during export when their id is registered.
        if (simpleAnimation != null && simpleAnimation.getDuration() > 0 && isAnimationAllowed(simpleAnimation.getAnimId(), forExport)) {
            param = new VisualM.FilterParameters();
            param.appendFlag(8, 1);
            param.setTimelineRange(MiscUtils.s2ms(simpleAnimation.getStart()), MiscUtils.s2ms(simpleAnimation.getEnd()));
            applyAnimation(param, simpleAnimation, reserved);
            list.add(param);
        }

        simpleAnimation = media.getAnimation(3);
        if (simpleAnimation != null && simpleAnimation.getDuration() > 0 && isAnimationAllowed(simpleAnimation.getAnimId(), forExport)) {
            param = new VisualM.FilterParameters();
            param.setTimelineRange(MiscUtils.s2ms(simpleAnimation.getStart()), MiscUtils.s2ms(simpleAnimation.getEnd()));
            applyAnimation(param, simpleAnimation, reserved);
            list.add(param);
        }
    }

    /**
     * 应用特效滤镜与动画滤镜
     */
    public static void applyAnimationFilter(AnimatableObject<?> animatableObject,
                                            VisualM visualM,
                                            int start) {
        ArrayList<VisualM.FilterParameters> list = new ArrayList<>();
        // Effect filters are added only for a MediaObject that is not shown in an MGroup, with
        // visualM cast to ImageObject. start becomes the animation end bound, and no rebuild
        // follows setFilterType.
        if (!(visualM instanceof MGroup)
                && (animatableObject instanceof MediaObject)) {
            EffectFilters.addEffectFilters(((MediaObject) animatableObject), 1.0f, (ImageObject) visualM, list);
        }
        addAnimationFilters(list, animatableObject, start, false);
        if (visualM != null) {
            visualM.setFilterType(list);
        }
    }

    /**
     * 是否为 FilterRegistry 中登记的滤镜类型
     */
    public static boolean isKnownAnimation(int filterType) {
        // A non-negative index from indexOfValue means filterType is among the registry's values.
        return FilterRegistry.filterIds.indexOfValue(filterType) >= 0;
    }

    public static boolean isAnimationAllowed(int filterType, boolean forExport) {
        // Outside export every id passes; during export a registered id returns false and that
        // animation is skipped.
        return !forExport || !isKnownAnimation(filterType);
    }


}
