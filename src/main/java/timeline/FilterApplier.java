/*
 * Assembles lists of filter parameters for media objects and hands them to VisualM.setFilterType.
 * The lists hold mask segments from applyGrayMedia and buildMaskParams, up to three animation
 * slots from addAnimationFiltersInternal, and magnifier effects. A mask backed by an existing
 * media file is installed as a gray media file on the visual object rather than added to the list,
 * while an id-based mask becomes ordinary list entries. The apply methods can call rebuild after
 * setting the list, passing their rebuildFlag through.
 */
package timeline;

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

import package_filter.CustomFilterLoader;

import common.Copyable;

import java.util.ArrayList;
import java.util.List;

public class FilterApplier {

    /**
     * Prefers the bound image object's starting clip rectangle when it is non-empty, so a source
     * cropped to 1000x1000 gives 1.0; otherwise it uses the media's own size. Float division means
     * a zero height gives infinity or NaN rather than an exception.
     */
    public static float getAspectRatio(MediaObject mediaObject, ImageObject imageObject) {
        if (imageObject != null) {
            Rect clipRect = imageObject.getClipRectangleStart();
            if (clipRect != null && !clipRect.isEmpty()) {
                return (clipRect.width() * 1f) / clipRect.height();
            }
        }
        return (mediaObject.getWidth() * 1f) / mediaObject.getHeight();
    }

    /**
     * timelineTo is in seconds. Without key frames the mask yields one static parameter set. With
     * key frames, each frame before timelineTo gives a segment interpolated toward the next frame.
     * The last frame is paired with a synthetic end frame at timelineTo that carries the mask's
     * current values. For example, frames at 0, 1 and 2 s with timelineTo 3 give 0–1000, 1000–2000
     * and 2000–3000 ms.
     */
    public static List buildMaskParams(MaskObject maskObject, float timelineTo, float aspectRatio) {
        ArrayList arrayList = new ArrayList();
        List frameList = maskObject.getFrameList();
        if (frameList == null || frameList.isEmpty()) {
            VisualM.FilterParameters parameters = maskObject.build();
            parameters.put("aspectRatio", aspectRatio);
            arrayList.add(parameters);
        } else {
            int timelineToMs = MiscUtils.s2ms(timelineTo);
            for (int i = 0; i < frameList.size(); i++) {
                MaskObject.KeyFrame keyFrame = (MaskObject.KeyFrame) frameList.get(i);
                int frameMs = MiscUtils.s2ms(keyFrame.getAtTime());
                // Frames at or after the end time are skipped rather than built.
                if (frameMs < timelineToMs) {
                    MaskObject.KeyFrame nextKeyFrame;
                    if (i < frameList.size() - 1) {
                        nextKeyFrame = (MaskObject.KeyFrame) frameList.get(i + 1);
                    } else {
                        nextKeyFrame = new MaskObject.KeyFrame(timelineTo);
                        nextKeyFrame.setAngle(maskObject.getAngle()).setCenter(maskObject.getCenter()).setCornerRadius(maskObject.getCornerRadius()).setDisf(maskObject.getDisf()).setFeather(maskObject.getFeather()).setInvert(maskObject.isInvert()).setSize(maskObject.getSize());
                    }
                    VisualM.FilterParameters parameters = keyFrame.build(nextKeyFrame);
                    parameters.setTimelineRange(frameMs, i == frameList.size() - 1 ? timelineToMs : MiscUtils.s2ms(nextKeyFrame.getAtTime()));
                    parameters.filterType = maskObject.getMaskId();
                    parameters.put("aspectRatio", aspectRatio);
                    arrayList.add(parameters);
                    // Once a segment ends exactly at timelineTo the loop stops.
                    if (nextKeyFrame.getAtTime() == timelineTo) {
                        break;
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Fills a parameter set from an animation. Its id becomes the filter type and its cycle
     * duration, in milliseconds, becomes the parameter duration. Flags are appended for
     * screen-wide animations and for caption versus non-caption targets.
     */
    public static void applyAnimation(VisualM.FilterParameters filterParameters, SimpleAnimation simpleAnimation, boolean isCaption) {
        filterParameters.filterType = simpleAnimation.getAnimId();
        if (simpleAnimation.isScreen()) {
            filterParameters.appendFlag(2);
        }
        filterParameters.setDuration(MiscUtils.s2ms(simpleAnimation.getCycleDuration()));
        if (isCaption) {
            filterParameters.appendFlag(4);
        } else {
            filterParameters.appendFlag(1, 15);
        }
    }

    public static void applyFilters(MediaObject mediaObject, VisualM visualM, int duration) {
        applyFiltersWithRebuild(mediaObject, visualM, duration, false, false);
    }

    /**
     * For image objects the media's own filter parameters are collected first. The mask is then
     * applied and adds any id-based mask segments to the same list. With rebuild set, rebuild can
     * run twice, once before and once after the list is set.
     */
    public static void applyFiltersWithRebuild(MediaObject mediaObject, VisualM visualM, int duration, boolean rebuild, boolean rebuildFlag) {
        ArrayList arrayList = new ArrayList();
        if (visualM instanceof ImageObject) {
            VideoCoreUtils.collectFilterParameters(mediaObject, 1.0f, (ImageObject) visualM, arrayList);
            if (rebuild) {
                visualM.rebuild(rebuildFlag);
            }
        }
        applyGrayMedia(arrayList, mediaObject.getMaskObject(), mediaObject, duration, visualM);
        if (visualM != null) {
            visualM.setFilterType(arrayList);
            if (rebuild) {
                visualM.rebuild(rebuildFlag);
            }
        }
    }

    /**
     * The list holds mask segments, then animation filters for a non-caption target, then
     * magnifier effects. visualM is used here without a null check, so it must not be null.
     */
    public static void applyMaskFilters(MediaObject mediaObject, MaskObject maskObject, float duration, VisualM visualM, int animationDuration, boolean rebuild, boolean rebuildFlag) {
        ArrayList arrayList = new ArrayList();
        applyGrayMedia(arrayList, maskObject, mediaObject, duration, visualM);
        addAnimationFilters(arrayList, mediaObject, animationDuration, false);
        addMagnifierFilters(arrayList, mediaObject);
        visualM.setFilterType(arrayList, true);
        if (rebuild) {
            visualM.rebuild(rebuildFlag);
        }
    }

    /**
     * Does nothing for a null mask. An existing mask media file is installed as gray media: in
     * legacy mode with a fixed 0–255 range and the clip rectangle, otherwise with the repeat flag
     * and per-segment parameters. A positive mask id without a file clears any gray media and
     * appends the segments to list. Otherwise, a mask previously marked as gray media is cleared.
     * Only the first two cases enable blending on the media object.
     */
    public static void applyGrayMedia(List list, MaskObject maskObject, MediaObject mediaObject, float duration, VisualM visualM) {
        if (maskObject != null) {
            ImageObject bindedImageObject = mediaObject.getBindedImageObject();
            float aspectRatio = getAspectRatio(mediaObject, bindedImageObject);
            if (MiscUtils.existsFile(EnhanceVideoEditor.getContext(), maskObject.getMediaPath())) {
                mediaObject.setBlendEnabled(true);
                if (visualM != null) {
                    maskObject.setGrayMedia(true);
                    visualM.setBlendEnabled(true);
                    if (maskObject.isLegacyMode()) {
                        visualM.setGrayMediaFilePath(maskObject.getMediaPath(), 0, 255, maskObject.getClipRectF());
                    } else {
                        visualM.setGrayMediaFilePath(maskObject.getMediaPath(), maskObject.isRepeat(), buildMaskParams(maskObject, duration, aspectRatio));
                    }
                }
            } else if (maskObject.getMaskId() > 0) {
                if (visualM != null) {
                    visualM.setBlendEnabled(true);
                }
                mediaObject.setBlendEnabled(true);
                if (bindedImageObject != null && visualM != null) {
                    maskObject.setGrayMedia(false);
                    visualM.setGrayMediaFilePath(null, 0, 0, null);
                }
                list.addAll(buildMaskParams(maskObject, duration, aspectRatio));
            } else if (maskObject.isGrayMedia() && bindedImageObject != null && visualM != null) {
                maskObject.setGrayMedia(false);
                visualM.setGrayMediaFilePath(null, 1, 255, null);
            }
        }
    }

    /**
     * Skipped when the media has no magnifier list.
     */
    public static void addMagnifierFilters(List list, MediaObject mediaObject) {
        List<EffectInfo> magnifierList = mediaObject.getMagnifierList();
        if (magnifierList != null) {
            VideoCoreUtils.addEffectFilters(magnifierList, list);
        }
    }

    public static void addAnimationFilters(List list, Copyable copyable, int duration, boolean isCaption) {
        addAnimationFiltersInternal(list, copyable, duration, isCaption, false);
    }

    /**
     * Reads animation slots 1, 2 and 3 and appends one parameter set per accepted slot, in that
     * order. Slot 1 is accepted with any non-negative duration or when isKok is set; isKok or a
     * zero duration makes it span 0 to duration, otherwise it uses its own start and end. Slots 2
     * and 3 need a positive duration and use their own start and end. Slot 3 does not get the
     * extra flags the first two get. With excludeRegistered set, ids found in the custom filter
     * cache are left out.
     */
    public static void addAnimationFiltersInternal(List list, Copyable copyable, int duration, boolean isCaption, boolean excludeRegistered) {
        SimpleAnimation animation = copyable.getAnimation(1);
        if (animation != null && (animation.getDuration() >= 0.0f || animation.isKok()) && shouldApplyAnim(animation.getAnimId(), excludeRegistered)) {
            VisualM.FilterParameters filterParameters = new VisualM.FilterParameters();
            if (animation.isKok() || animation.getDuration() == 0.0f) {
                filterParameters.setTimelineRange(0, MiscUtils.s2ms(duration));
            } else {
                filterParameters.setTimelineRange(MiscUtils.s2ms(animation.getStart()), MiscUtils.s2ms(animation.getEnd()));
            }
            filterParameters.appendFlag(8, 1);
            applyAnimation(filterParameters, animation, isCaption);
            list.add(filterParameters);
        }
        SimpleAnimation animation2 = copyable.getAnimation(2);
        if (animation2 != null && animation2.getDuration() > 0.0f && shouldApplyAnim(animation2.getAnimId(), excludeRegistered)) {
            VisualM.FilterParameters filterParameters2 = new VisualM.FilterParameters();
            filterParameters2.appendFlag(8, 1);
            filterParameters2.setTimelineRange(MiscUtils.s2ms(animation2.getStart()), MiscUtils.s2ms(animation2.getEnd()));
            applyAnimation(filterParameters2, animation2, isCaption);
            list.add(filterParameters2);
        }
        SimpleAnimation animation3 = copyable.getAnimation(3);
        if (animation3 != null && animation3.getDuration() > 0.0f && shouldApplyAnim(animation3.getAnimId(), excludeRegistered)) {
            VisualM.FilterParameters filterParameters3 = new VisualM.FilterParameters();
            filterParameters3.setTimelineRange(MiscUtils.s2ms(animation3.getStart()), MiscUtils.s2ms(animation3.getEnd()));
            applyAnimation(filterParameters3, animation3, isCaption);
            list.add(filterParameters3);
        }
    }

    /**
     * The media's own filters are collected only for a MediaObject on a non-group visual, which is
     * then cast to ImageObject, so such a visual must be an ImageObject or null. Animation filters
     * are then appended for a non-caption target.
     */
    public static void applyAnimationFilters(Copyable copyable, VisualM visualM, int duration) {
        ArrayList arrayList = new ArrayList();
        if (!(visualM instanceof MGroup) && (copyable instanceof MediaObject)) {
            VideoCoreUtils.collectFilterParameters((MediaObject) copyable, 1.0f, (ImageObject) visualM, arrayList);
        }
        addAnimationFilters(arrayList, copyable, duration, false);
        if (visualM != null) {
            visualM.setFilterType(arrayList);
        }
    }

    /**
     * Looks animId up among the cache's values through indexOfValue, not among its keys.
     */
    public static boolean isRegisteredAnim(int animId) {
        return CustomFilterLoader.filterCache.indexOfValue(animId) >= 0;
    }

    public static boolean shouldApplyAnim(int animId, boolean excludeRegistered) {
        if (excludeRegistered) {
            return !isRegisteredAnim(animId);
        }
        return true;
    }
}
