/*
 * Turns a MediaObject into a renderable ImageObject and sets up its time ranges, layout and
 * animation keyframes. prepareImageObject and prepareGroupObject run the same pipeline and differ
 * only in which visual receives the keyframes. The pipeline first sets the source and timeline
 * ranges in applyTimeRange. buildAnimationBundle then lays the media out through MediaLayoutUtils,
 * applies animation, writes the laid-out clip rect back to the media's internal object, and
 * returns an EffectBundle that holds the placement. createImageObject is a separate entry that
 * builds the ImageObject itself, with speed, trim, optional alpha blend and aspect ratio.
 */
package timeline;

import android.graphics.PointF;
import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.RectFHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 将一个 MediaObject 转换为绑定了动画关键帧与布局的 ImageObject 或 MGroup。
 */
public class SceneClipBuilder {
    /**
     * Builds a new PointF, so the keyframe quad never shares point instances with the
     * AnimationObject it came from.
     */
    public static PointF copyPoint(PointF source) {
        return new PointF(source.x, source.y);
    }

    /**
     * 根据 MediaObject 创建 ImageObject，并设置速度、裁剪区间与布局。
     * <p/>
     * reuseExisting 为 false 时先把两个区域写入 InternalObject。
     */
    public static ImageObject createImageObject(boolean reuseExisting,
            MediaObject mediaObject, Rect showRect, Rect clipRect,
            int zOrder, boolean filterEnabled) {
        // When reuseExisting is true, the clip and show rects already stored on the internal
        // object are kept. Only the z-order is updated.
        if (!reuseExisting) {
            mediaObject.getInternalObj().setClipRect(clipRect);
            mediaObject.getInternalObj().setShowRect(showRect);
        }
        mediaObject.getInternalObj().setZOrder(zOrder);
        ImageObject imageObject = mediaObject.getInternalObj()
                .createImageObject();
        imageObject.setAnimationType(VisualM.AnimationType.STATIC);
        // Video objects get a decoder choice, a constant speed with the pitch-hold flag, and then
        // the speed curve points. All other image objects get only the plain speed.
        if (imageObject instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) imageObject;
            videoObject.enableForceSW(mediaObject.isForceSWDecoder());
            videoObject.setSpeed(mediaObject.getSpeed(),
                    mediaObject.getSpeedHoldPitch());
            videoObject.setSpeed(mediaObject.getSpeedCurvePoints());
        } else {
            imageObject.setSpeed(mediaObject.getSpeed());
        }
        // The trim range is applied only when start is before end. Equal or reversed trims leave
        // the object's default range.
        if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
            imageObject.setTimeRange(
                    MiscUtils.s2ms(mediaObject.getTrimStart()),
                    MiscUtils.s2ms(mediaObject.getTrimEnd()));
        }
        if (filterEnabled) {
            VideoCoreUtils.applyAlphaBlend(mediaObject, imageObject);
        }
        // The aspect ratio falls back to 1 when showRect is null or empty, which also avoids
        // dividing by a zero height. For example, a 1920x1080 show rect gives about 1.78.
        float aspectRatio = 1;
        if (showRect != null && !showRect.isEmpty()) {
            aspectRatio = (float) showRect.width() / showRect.height();
        }
        mediaObject.bindImageObjectInternal(imageObject, aspectRatio);
        imageObject.enableRepeat(mediaObject.isEnableRepeat());
        imageObject.setLayoutMode(0);
        return imageObject;
    }

    /**
     * Builds a corner-based keyframe. The quad takes copies of the lt, rt, lb and rb points in
     * that order, and the alpha ratio is converted through toQualityFromRatio.
     */
    public static VisualM.KeyFrame toKeyFrame(AnimationObject animationObject) {
        VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(MiscUtils.s2ms(
                animationObject.getAtTime()),
                new Quad2(copyPoint(animationObject.getLt()),
                        copyPoint(animationObject.getRt()),
                        copyPoint(animationObject.getLb()),
                        copyPoint(animationObject.getRb())));
        keyFrame.setAlpha(VideoCoreUtils.toQualityFromRatio(animationObject.getAlpha()));
        return keyFrame;
    }

    /**
     * Builds a rect-based keyframe. The position rect is fitted to normalRect by
     * RectFHelper.fixShow, and the rotation is truncated to an int, so 45.9 becomes 45.
     */
    public static VisualM.KeyFrame toKeyFrameInRect(
            AnimationObject animationObject, BaseVirtual.Size normalRect) {

        VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(MiscUtils.s2ms(
                animationObject.getAtTime()), RectFHelper.fixShow(
                animationObject.getRectPosition(),
                normalRect.width,
                normalRect.height),
                (int) animationObject.getRotate());
        keyFrame.setAlpha(VideoCoreUtils.toQualityFromRatio(animationObject.getAlpha()));
        return keyFrame;
    }

    /**
     * 应用动画关键帧。先清除关键帧，若存在 AnimationGroup 则将第一个 AnimationGroup 转换为 KeyFrame 列表绑定到 MGroup。
     * 同时 setHasAnimation(hasAnim)。
     * <p/>
     * <pre>
     * 动画类型判定（getAnimGroupList().size() >= 1）：
     * A. 有动画：遍历 AnimationObject -> KeyFrame[]
     * 若首个 animationObject.isShowByRectF() 为 <b>false</b>，使用
     * {@link #toKeyFrame}（遇到超出时长的关键帧即停止）
     * 若为 <b>true</b>，使用 {@link #toKeyFrameInRect}
     * 最终赋值给 MGroup.setKeyFrames(keyFrames)
     * B. 无动画：MGroup.setKeyFrames(null) 清除关键帧
     * </pre>
     */
    public static LayoutResult.EffectBundle applyAnimation(MediaObject mediaObject,
            Rect showRect, VisualM v) {
        List<AnimationGroup> animGroups = mediaObject
                .getAnimGroupList();
        // A null or empty group list means no animation. Even then, the target is still cleared
        // and blending is still turned on below.
        boolean hasAnimation = animGroups != null && animGroups.size() > 0;
        LayoutResult.EffectBundle bundle = new LayoutResult.EffectBundle(hasAnimation);

        mediaObject.getInternalObj().setHasAnimation(hasAnimation);

        // Old keyframes are cleared first so that stale frames never survive a rebuild. Targets
        // that are not MGroup never receive keyframes, but they still lose their show quad list.
        if (v instanceof MGroup) {
            ((MGroup) v).setKeyFrames(null);
        }
        v.removeShowQuad2List();
        v.setBlendEnabled(true);
        if (hasAnimation) {
            AnimationGroup animGroup = animGroups.get(0);
            List<AnimationObject> animObjects = animGroup.getAnimationObjectList();
            final int step = animObjects.size();
            float lineDuration;
            // This is the span that corner keyframe times are checked against. A valid timeline
            // range from 2 to 5 gives 3. Otherwise the group's line duration is used, and if that
            // is 0 the media duration is used.
            if (mediaObject.getTimelineFrom() >= 0
                    && mediaObject.getTimelineTo() > mediaObject.getTimelineFrom()) {
                lineDuration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
            } else {
                lineDuration = animGroup.getLineDuration();
                if (lineDuration == 0) {
                    lineDuration = mediaObject.getDuration();
                }
            }
            List<VisualM.KeyFrame> keyFrames = new ArrayList<VisualM.KeyFrame>();
            int j = 0;
            // The keyframe mode is taken from the first AnimationObject alone. Every later object
            // is converted in that same mode.
            if (!animObjects.get(0).isShowByRectF()) {
                for (; j < step; j++) {
                    final AnimationObject ao = animObjects.get(j);
                    // In corner mode, conversion stops at the first keyframe whose time is
                    // negative or past lineDuration. With lineDuration 3 and times 0, 1, 4, 2,
                    // only 0 and 1 are kept.
                    if (ao.getAtTime() < 0 || ao.getAtTime() > lineDuration) {
                        break;
                    }
                    keyFrames.add(toKeyFrame(ao));
                }
            } else {
                // In rect mode, every keyframe is converted with no time filter. The size comes
                // from showRect, so showRect must be non-null on this path.
                BaseVirtual.Size normalRect = new BaseVirtual.Size(showRect.width(),
                        showRect.height());
                for (; j < step; j++) {
                    keyFrames.add(toKeyFrameInRect(animObjects.get(j), normalRect));
                }
            }
            // This list may be empty, for example when the very first corner keyframe is out of
            // range. It is still set on the group.
            if (v instanceof MGroup) {
                ((MGroup) v).setKeyFrames(keyFrames);
            }
        }
        return bundle;
    }

    /**
     * MediaObject -> ImageObject 完整转换管线<br/>
     *
     * @param mediaObject 媒体数据
     * @param imageObject 图像对象，同时作为动画目标
     * @return EffectBundle 布局 + 动画效果包
     */
    public static LayoutResult.EffectBundle prepareImageObject(
            MediaObject mediaObject, ImageObject imageObject,
            Rect showRect, Rect clipRect) {
        // The keyframes are bound to imageObject itself, so the image both carries the media and
        // animates.
        applyTimeRange(mediaObject, imageObject);
        return buildAnimationBundle(false, mediaObject, imageObject, clipRect,
                showRect, imageObject);
    }

    /**
     * MediaObject -> MGroup(ImageObject) 完整转换管线<br/>
     * 动画关键帧绑定到父容器 MGroup 上
     *
     * @param mediaObject 媒体数据
     * @param mGroup      父容器
     * @param imageObject 图像对象
     * @return EffectBundle 布局 + 动画效果包，不含转场
     */
    public static LayoutResult.EffectBundle prepareGroupObject(MediaObject mediaObject,
            MGroup mGroup, ImageObject imageObject,
            Rect showRect, Rect clipRect) {
        // The keyframes go on mGroup while imageObject only carries the media, so the whole group
        // moves as one.
        applyTimeRange(mediaObject, imageObject);
        return buildAnimationBundle(false, mediaObject, imageObject, clipRect,
                showRect, mGroup);
    }

    public static LayoutResult.EffectBundle buildAnimationBundle(
            boolean reuseExisting, MediaObject mediaObject,
            ImageObject child, Rect showRect, Rect clipRect, VisualM target) {
        // Layout runs before animation. The placement it returns supplies the clip rect that is
        // written back and stored in the bundle.
        LayoutResult.PlacementInfo placementInfo = MediaLayoutUtils.layoutMedia(reuseExisting, mediaObject,
                child, false, showRect, clipRect);

        LayoutResult.EffectBundle bundle = applyAnimation(mediaObject, clipRect, target);

        // Only callers that pass reuseExisting as false get the laid-out clip rect persisted. Both
        // prepare methods above pass false.
        if (!reuseExisting) {
            mediaObject.getInternalObj().setClipRect(placementInfo.getClipRect());
        }
        bundle.addPlacement(placementInfo);
        return bundle;
    }

    /**
     * 视频/MotionImage 设置时间：
     * ImageObject.setTimeRange(在源媒体中的取样区间) ImageObject.setTimelineRange(在时间轴中的长度)
     */
    public static void applyTimeRange(MediaObject ms, ImageObject child) {
        // The source sampling range is set only for videos or motion images whose trim start is
        // before its end. Plain still images keep their own range.
        if ((child instanceof VideoObject || ms.isMotionImage())
                && ms.getTrimStart() < ms.getTrimEnd()) {
            // 设置源文件取样时间范围
            child.setTimeRange(
                    MiscUtils.s2ms(ms.getTrimStart()),
                    MiscUtils.s2ms(ms.getTrimEnd()));
        }

        // 设置在时间轴中的长度（不同于 setTimeRange 的源文件取样区域）
        int timelineDuration;
        // The timeline length comes from getLineDuration when the media has a valid timeline
        // window, and from the full duration otherwise. In both cases the child's range starts at
        // 0.
        if (ms.getTimelineFrom() >= 0
                && ms.getTimelineFrom() < ms.getTimelineTo()) {
            timelineDuration = MiscUtils.s2ms(ms
                    .getLineDuration());
            child.setTimelineRange(0, timelineDuration);
        } else {
            timelineDuration = MiscUtils.s2ms(ms.getDuration());
            child.setTimelineRange(0, timelineDuration);
        }
    }

}
