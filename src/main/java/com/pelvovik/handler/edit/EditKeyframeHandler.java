/*
 * Keeps time-based key frames for timeline items such as media, collages, stickers, captions,
 * templates, doodles, effects and audio mix points, and projects them onto on-screen edit views.
 * Display methods take a playhead time in milliseconds, find the frames on either side of it,
 * linearly interpolate rect, rotation, corner points or blur, and push the result into a drag
 * view, often writing it back to the model as its static state. Edit methods add, replace or
 * remove the frame within 100 ms of the listener's current position, then rebuild boundary frames
 * at the start and end, sort, and unwrap rotations. Static helpers shift, split or clip whole
 * frame lists after a trim or split. canvasSize, showRect and showAngle are shared mutable fields,
 * so the canvas update or the matching load step has to run before any code that reads them.
 */
package com.pelvovik.handler.edit;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.pelvovik.listener.BaseVideoHandlerListener;
import com.pelvovik.listener.VideoKeyframeHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.MagnifierEffectInfoHelper;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.utils.helper.CollectionsHelper;
import com.pelvovik.utils.helper.EffectAdjustHelper;
import com.pelvovik.utils.helper.filter.FilterHelper;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.RectFHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 处理时间线关键帧的增删改
 */
public class EditKeyframeHandler implements VideoKeyframeHandlerListener {

    /** Orders key frames by time; equal times and null entries compare equal. */
    private static final Comparator<AnimationObject> BY_AT_TIME = (o1, o2) -> {
        if (o1 == null || o2 == null)
            return 0;
        if (o1.getAtTime() < o2.getAtTime()) {
            return -1;
        } else if (o1.getAtTime() > o2.getAtTime()) {
            return 1;
        }
        return 0;
    };

    /**
     * Supplies the container size, the current playhead position and the editor video. Every
     * refresh method and updateFilterEffects dereference it without a null check, while the
     * display methods return early when it is null.
     */
    public final BaseVideoHandlerListener listener;

    /**
     * Only stores the listener, so canvasSize stays 0x0 until updateCanvasSize is first called.
     */
    public EditKeyframeHandler(BaseVideoHandlerListener listener) {
        this.listener = listener;
    }

    //时间线画布尺寸。每次需要使用前都必须更新
    public final BaseVirtual.Size canvasSize = new BaseVirtual.Size(0, 0);

    /**
     * Copies the container's current pixel size into the shared canvasSize. Every conversion
     * between 0–1 ratio rects and pixels reads that field, so a value left over from before a
     * layout change would scale rects by the old size. That is why each display method calls this
     * first.
     */
    public final void updateCanvasSize() {
        int width = listener.getContainer().getWidth();
        int height = listener.getContainer().getHeight();
        canvasSize.set(width, height);
    }

    //当前显示位置（0-1比例）与角度
    public RectF showRect = new RectF();
    /**
     * The sign convention depends on the caller. Media and doodle frames store showAngle as it is.
     * MO, sticker, caption and template frames store -showAngle, and their display paths negate it
     * back as needed.
     */
    public int showAngle = 0;

    /**
     * Loads the media's angle and, for rect-based media, its 0–1 show rect into the shared fields.
     * An empty rect is replaced with the full frame (0,0,1,1) and written back to the media, so
     * later frames never capture a zero-area rect. For corner-point media showRect keeps whatever
     * the previous call left there.
     */
    public final void loadShowState(MediaObject media) {
        showAngle = media.getShowAngle();
        if (media.isShowByRectF()) {
            RectF showRectF = media.getShowRectF();
            if (showRectF.isEmpty()) {
                showRectF = new RectF(0, 0, 1, 1);
                media.setShowRectF(showRectF);
            }
            showRect.set(showRectF);
        }
    }

    /**
     * 根据字幕扩展信息设置编辑框的内边距
     */
    public final void applyCaptionPadding(CaptionExtObject caption, EditDragView editDragView) {
        // showExt holds padding as fractions of canvas width and height. On a 1080x1920 canvas,
        // {0.05, 0.02} gives 54 px left and right and 38.4 px top and bottom. canvasSize must
        // already be current.
        int width = canvasSize.width;
        int height = canvasSize.height;
        float[] showExt = caption.getShowExt();
        if (showExt != null && showExt.length >= 2) {
            float paddingX = showExt[0] * width;
            float paddingY = showExt[1] * height;
            editDragView.setPaddingRectF(paddingX, paddingY, paddingX, paddingY);
            return;
        }
        // A missing or shorter showExt clears any padding left on the view by a previously shown
        // caption.
        editDragView.setPaddingRectF(0, 0, 0, 0);
    }

    /**
     * A new frame goes at the playhead's offset from the sticker start, while editing an existing
     * frame keeps that frame's time. For example, time 4200 ms and start 3000 ms give 1.2 s. The
     * time is then clamped into [0, duration].
     */
    public final AnimationObject createStickerKeyFrame(StickerInfo sticker, AnimationObject old, int time) {
        float at = 0;
        if (old == null) {
            at = Utils.intMillisToSeconds(time - sticker.getStart());
        } else {
            at = old.getAtTime();
        }
        if (at <= 0) {
            at = 0;
        } else if (at >= Utils.intMillisToSeconds(sticker.getDuration())) {
            at = Utils.intMillisToSeconds(sticker.getDuration());
        }
        AnimationObject keyframe = new AnimationObject(at);
        keyframe.setRectPosition(showRect);
        // Rotation is stored negated, and showStickerAt negates it again when it draws, so the
        // view sees the sticker's own angle.
        keyframe.setRotate(-showAngle);
        keyframe.setAlpha(sticker.getAlpha());
        return keyframe;
    }

    /**
     * 生成文字的结束关键帧，取倒数第二帧的状态
     */
    public static AnimationObject createEndKeyFrame(WordBaseExt wordBaseExt, float at, List<AnimationObject> keyFrames) {
        // Returns null when at already reaches the caption duration, meaning the edited frame is
        // itself at the end. refreshWordKeyFrame passes -1 for a newly inserted frame, so that
        // case always gets an end frame.
        if (at < Utils.intMillisToSeconds(wordBaseExt.getDuration())) {
            AnimationObject frameEnd = new AnimationObject(Utils.intMillisToSeconds(wordBaseExt.getDuration()));
            // After sorting, the second-to-last element is the last real frame before the old end
            // boundary. The list must hold at least two elements, and this frame's rect, rotation,
            // scale and alpha are held to the end.
            AnimationObject old = keyFrames.get(keyFrames.size() - 2);
            frameEnd.setRectPosition(old.getRectPosition());
            frameEnd.setRotate(old.getRotate());
            frameEnd.setScale(old.getScale());
            frameEnd.setAlpha(old.getAlpha());
            return frameEnd;
        }
        return null;
    }

    /**
     * 线性插值得到rect
     * @param rect0 起始rect
     * @param rect1 结束rect
     * @param ratio 在【rect0，rect1】之间的比值
     * @return RectF，基于canvasSize的rect
     */
    public final RectF lerpRect(RectF rect0, RectF rect1, float ratio) {
        //比例插值。fixRectToCanvas函数会自动调整超出边界的部分
        RectF rect = new RectF();
        // Each edge is interpolated independently. Ratio 0 gives rect0, ratio 1 gives rect1, and
        // values outside [0,1] extrapolate. For example, left 0.2 to 0.6 at ratio 0.25 gives 0.3.
        rect.left = rect0.left + (rect1.left - rect0.left) * ratio;
        rect.right = rect0.right + (rect1.right - rect0.right) * ratio;
        rect.top = rect0.top + (rect1.top - rect0.top) * ratio;
        rect.bottom = rect0.bottom + (rect1.bottom - rect0.bottom) * ratio;
        // fixRectToCanvas turns the interpolated ratio rect into canvas pixels using the current
        // canvasSize. Callers divide the result by the canvas size when they need ratios back.
        rect = fixRectToCanvas(rect, canvasSize);
        return rect;
    }

    /**
     * Returns a float, so 10 to 40 at ratio 0.5 gives 25.0. In this class only showWordAt calls
     * it, after truncating both rotations to int.
     */
    public final float lerpInt(int int0, int int1, float ratio) {
        return int0 + (int1 - int0) * ratio;
    }

    /**
     * 把px的rect转为(0,1)区间的rect
     * @param rect 基于canvasSize的RectF
     * @param width canvasSize的宽
     * @param height canvasSize的高
     * @return RectF (0,1)区间的RectF
     */
    public static RectF pxToRectF(RectF rect, int width, int height) {
        // showWordAt uses this to turn a pixel rect that has been adjusted to the canvas back into
        // a 0–1 rect it can store.
        return RectFHelper.px2F(rect, width, height);
    }

    /**
     * @param rect (0,1)区间的rect区域
     * @return 调整到画布展示范围内的rect区域
     */
    public final RectF fixRectToCanvas(RectF rect, BaseVirtual.Size size) {
        // Both dimensions come from the size passed in, normally the shared canvasSize, which must
        // have been updated by the caller.
        return RectFHelper.fixShow(rect, size.getWidth(), size.getHeight());
    }

    /**
     * @param mediaObject MediaObject
     * @param curr        当前时间戳/ms
     * @param start       视频的起始位置/ms，trim
     * @param end         视频的结束位置/ms，trim
     * @param add         是否是添加操作
     */
    public final void applyFilterRange(MediaObject mediaObject, int curr, int start, int end, boolean add) {
        // Media without any filter configs returns here without touching key frames.
        List<VisualFilterConfig> filterConfigs = mediaObject.getFilterList();
        if (filterConfigs == null || filterConfigs.size() == 0) {
            return;
        }
        // at is the playhead relative to the trimmed start, in seconds, clamped into [0,
        // duration]. For example, curr 5000, start 2000 and end 4000 give 3 s, which is clamped to
        // the 2 s duration.
        float at = Utils.intMillisToSeconds(curr) - Utils.intMillisToSeconds(start);//基于相对时间戳（当前时间戳减去视频开头）
        float duration = Utils.intMillisToSeconds(end - start);//trim之后的视频时长
        if (at <= 0) {
            at = 0;
        } else if (at >= duration) {
            at = duration;
        }
        //同步滤镜
        for (VisualFilterConfig filterConfig : filterConfigs) {
            // Every filter on the media receives the same clamped time and add flag, so they gain
            // or lose a key frame together. What toggling means is decided by FilterHelper.
            FilterHelper.toggleKeyFrame(filterConfig, add, at, duration);
        }
    }

    /**
     * 按媒体当前时长裁剪关键帧
     * @param mediaObject 媒体
     */
    public static void scaleMediaKeyFrames(MediaObject mediaObject) {
        if (mediaObject == null) {
            return;
        }
        // Only the first animation group is read. Its frames go to KFHelper.clipKeyframes with the
        // media duration, and the result replaces the media's animation list. Without groups or
        // frames the media is left untouched.
        List<AnimationGroup> animationList = mediaObject.getAnimGroupList();
        List<AnimationObject> keyFrames;
        if (animationList != null && !animationList.isEmpty()) {
            keyFrames = animationList.get(0).getAnimationObjectList();
        } else {
            keyFrames = null;
        }
        if (keyFrames != null) {
            mediaObject.setAnimationList(KFHelper.clipKeyframes(keyFrames, mediaObject.getDuration()));
        }
    }

    /**
     * 按音效时长裁剪音量点，并补齐首尾
     * @param soundInfo 音效
     */
    public static void clipSoundMixPoints(SoundInfo soundInfo) {
        // Null sounds and sounds without mix points are left unchanged.
        if (soundInfo == null) {
            return;
        }
        List<Music.MixFactorPoint> mixFactorPoints = soundInfo.getMixFactorPoints();
        if (mixFactorPoints == null) {
            return;
        }
        List<Music.MixFactorPoint> points = new ArrayList<>();
        // Index 0 and the last point are skipped as the old boundary points. Inner points are
        // copied in order until one reaches the sound's duration, which also ends the loop, so the
        // input must already be sorted by time.
        for (int i = 1; i < mixFactorPoints.size() - 1; i++) {
            Music.MixFactorPoint point = mixFactorPoints.get(i);
            if (point.time >= soundInfo.getDuration()) {
                break;
            }
            points.add(point);
        }
        // The first and last kept points are duplicated at the same times and factors to serve as
        // the new boundaries. For example, points at 0, 1, 2, 3 and 6 s with a 2.5 s duration keep
        // 1 and 2, which gives 1, 1, 2, 2.
        if (!points.isEmpty()) {
            Music.MixFactorPoint first = points.get(0);
            Music.MixFactorPoint newFirst = new Music.MixFactorPoint(first.time, first.factor);
            Music.MixFactorPoint last = points.get(points.size() - 1);
            Music.MixFactorPoint newLast = new Music.MixFactorPoint(last.time, last.factor);
            points.add(0, newFirst);
            points.add(newLast);
        }
        // When no inner point survives, an empty list replaces the points rather than null. The
        // same happens for any input with fewer than three points.
        soundInfo.setMixFactorPoints(points);
    }

    /**
     * 裁剪文字关键帧
     * NOTE 注意，关键帧的时间是针对于我们的trim内容而言的。很多时候，还需要一个start偏移量
     * @param wordBaseExt 文字
     * @param start       新的起始时间/s
     * @param end         新的结束时间/s
     */
    public static void trimWordKeyFrames(WordBaseExt wordBaseExt, float start, float end) {
        if (wordBaseExt == null) {
            return;
        }
        // PAG captions keep their frames on the PAG caption and other words on the base caption.
        // The same test later decides where the result is stored.
        List<AnimationObject> animationObjects = wordBaseExt.getCaption().getKeyFrameAnimateList();
        boolean isWordPagCaptionInfoExt = wordBaseExt instanceof WordPagCaptionInfoExt;
        if (isWordPagCaptionInfoExt) {
            animationObjects = ((WordPagCaptionInfoExt) wordBaseExt).getPagCaption().getKeyFrameAnimateList();
        }
        if (animationObjects == null || animationObjects.isEmpty()) {
            return;
        }
        // diffStart and diffEnd are how far the new start and end moved from the stored
        // millisecond bounds, in seconds.
        float diffStart = start - Utils.intMillisToSeconds(wordBaseExt.getStart());
        float diffEnd = end - Utils.intMillisToSeconds(wordBaseExt.getEnd());
        // Keeping the start and only moving the end later leaves every frame valid, because frame
        // times are relative to the start.
        if (diffStart == 0 && diffEnd > 0) {
            return;
        }
        // When both edges moved by nearly the same amount, within 0.05 s, the whole item was moved
        // rather than trimmed, so relative times still hold. For example, old 1–5 s and new 3–7 s
        // give 2 and 2.
        if (Math.abs(diffStart - diffEnd) < 0.05) {
            return;
        }
        List<AnimationObject> keyFrames = new ArrayList<>();
        float duration = end - start;//trim之后的视频时长
        // Inner frames are shifted left by diffStart in place, which changes the shared
        // AnimationObject instances. Frames at or before the new start are dropped, and the loop
        // stops at the first frame at or past the new duration. With diffStart 1 and duration 3,
        // frames at 0.5, 2 and 4.5 become -0.5 (dropped), 1 (kept) and 3.5 (stop).
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            AnimationObject frame = animationObjects.get(i);
            frame.setAtTime(frame.getAtTime() - diffStart);
            float at = frame.getAtTime();
            if (at >= duration) {
                break;
            }
            if (at <= 0) {
                continue;
            }
            keyFrames.add(frame);
        }
        // Only position and rotation are copied into the new start and end frames, not scale or
        // alpha.
        if (!keyFrames.isEmpty()) {
            //边界关键帧
            AnimationObject frameStart = keyFrames.get(0);
            AnimationObject newFrameStart = new AnimationObject(0);
            newFrameStart.setRectPosition(frameStart.getRectPosition());
            newFrameStart.setRotate(frameStart.getRotate());

            AnimationObject frameEnd = keyFrames.get(keyFrames.size() - 1);
            // Placed at the new duration. Example: trimming an old range of 1–5 s to 2–5 s gives
            // diffStart 1, diffEnd 0 and an end bookend at 3 s.
            AnimationObject newFrameEnd = new AnimationObject(duration);
            newFrameEnd.setRectPosition(frameEnd.getRectPosition());
            newFrameEnd.setRotate(frameEnd.getRotate());

            keyFrames.add(0, newFrameStart);
            keyFrames.add(newFrameEnd);
            if (isWordPagCaptionInfoExt) {
                ((WordPagCaptionInfoExt) wordBaseExt).getPagCaption().setKeyAnimate(keyFrames);
            } else {
                wordBaseExt.getCaption().setKeyAnimate(keyFrames);
            }
        } else {
            // With no inner frame left, the key animation is set to null rather than an empty
            // list.
            if (isWordPagCaptionInfoExt) {
                ((WordPagCaptionInfoExt) wordBaseExt).getPagCaption().setKeyAnimate(null);
            } else {
                wordBaseExt.getCaption().setKeyAnimate(null);
            }
        }
    }

    /**
     * 把媒体当前的透明度同步到所有关键帧
     * @param mediaObject 媒体
     */
    public static void applyMediaAlpha(MediaObject mediaObject) {
        // Every frame in every animation group takes the media's current alpha, which replaces any
        // per-frame alpha. mediaObject must not be null.
        List<AnimationGroup> animationList = mediaObject.getAnimGroupList();
        if (animationList != null) {
            for (AnimationGroup animationGroup : animationList) {
                List<AnimationObject> keyFrames = animationGroup.getAnimationObjectList();
                if (keyFrames != null && !keyFrames.isEmpty()) {
                    for (AnimationObject keyFrame : keyFrames) {
                        keyFrame.setAlpha(mediaObject.getAlpha());
                    }
                }
            }
        }
    }

    /**
     * 按媒体时长把关键帧拆分到两个媒体
     * @param mediaObject 原媒体
     * @param split       拆分出的媒体
     */
    public void splitMediaKeyFrames(MediaObject mediaObject, MediaObject split) {
        // mediaObject.getDuration() is the split point, so it must already hold the first part's
        // duration. Inner frames before it stay with the first media. Later ones are shifted left
        // by it, in place, and move to split. For example, duration 4 and inner frames at 1, 3, 5
        // and 7 give first [1, 3] and split [1, 3].
        List<AnimationGroup> animationList = mediaObject.getAnimGroupList();
        if (animationList != null && animationList.size() > 0) {
            AnimationGroup animationGroup = animationList.get(0);
            List<AnimationObject> animationObjects = animationGroup.getAnimationObjectList();
            List<AnimationObject> firstKeyFrames = new ArrayList<>();
            List<AnimationObject> secondKeyFrames = new ArrayList<>();
            for (int i = 1; i < animationObjects.size() - 1; i++) {
                AnimationObject frame = animationObjects.get(i);
                if (frame.getAtTime() >= mediaObject.getDuration()) {
                    frame.setAtTime(frame.getAtTime() - mediaObject.getDuration());
                    secondKeyFrames.add(frame);
                } else {
                    firstKeyFrames.add(frame);
                }
            }
            // Each non-empty half gets new boundary frames at 0 and at the duration. These copy
            // position and rotation from the half's first and last inner frames. Corner points go
            // into new PointF objects, so boundary frames never share point instances with inner
            // frames.
            if (firstKeyFrames.size() > 0) {
                AnimationObject old = firstKeyFrames.get(0);
                AnimationObject frame1 = new AnimationObject(0);
                if (mediaObject.isShowByRectF()) {
                    frame1.setRectPosition(old.getRectPosition());
                } else {
                    PointF lt = new PointF();
                    lt.set(old.getLt());
                    PointF rt = new PointF();
                    rt.set(old.getRt());
                    PointF lb = new PointF();
                    lb.set(old.getLb());
                    PointF rb = new PointF();
                    rb.set(old.getRb());
                    frame1.setShowPointFs(lt, rt, lb, rb);
                }
                frame1.setRotate(old.getRotate());

                old = firstKeyFrames.get(firstKeyFrames.size() - 1);
                AnimationObject frame2 = new AnimationObject(mediaObject.getDuration());
                if (mediaObject.isShowByRectF()) {
                    frame2.setRectPosition(old.getRectPosition());
                } else {
                    PointF lt = new PointF();
                    lt.set(old.getLt());
                    PointF rt = new PointF();
                    rt.set(old.getRt());
                    PointF lb = new PointF();
                    lb.set(old.getLb());
                    PointF rb = new PointF();
                    rb.set(old.getRb());
                    frame2.setShowPointFs(lt, rt, lb, rb);
                }
                frame2.setRotate(old.getRotate());

                firstKeyFrames.add(0, frame1);
                firstKeyFrames.add(frame2);
                mediaObject.setAnimationList(firstKeyFrames);
            } else {
                // A half with no inner frames gets a null animation list and so stops animating.
                mediaObject.setAnimationList(null);
            }
            if (secondKeyFrames.size() > 0) {
                AnimationObject old = secondKeyFrames.get(0);
                AnimationObject frame1 = new AnimationObject(0);
                if (mediaObject.isShowByRectF()) {
                    frame1.setRectPosition(old.getRectPosition());
                } else {
                    PointF lt = new PointF();
                    lt.set(old.getLt());
                    PointF rt = new PointF();
                    rt.set(old.getRt());
                    PointF lb = new PointF();
                    lb.set(old.getLb());
                    PointF rb = new PointF();
                    rb.set(old.getRb());
                    frame1.setShowPointFs(lt, rt, lb, rb);
                }
                frame1.setRotate(old.getRotate());

                old = secondKeyFrames.get(secondKeyFrames.size() - 1);
                AnimationObject frame2 = new AnimationObject(mediaObject.getDuration());
                if (mediaObject.isShowByRectF()) {
                    frame2.setRectPosition(old.getRectPosition());
                } else {
                    PointF lt = new PointF();
                    lt.set(old.getLt());
                    PointF rt = new PointF();
                    rt.set(old.getRt());
                    PointF lb = new PointF();
                    lb.set(old.getLb());
                    PointF rb = new PointF();
                    rb.set(old.getRb());
                    frame2.setShowPointFs(lt, rt, lb, rb);
                }
                frame2.setRotate(old.getRotate());

                secondKeyFrames.add(0, frame1);
                secondKeyFrames.add(frame2);
                split.setAnimationList(secondKeyFrames);
            } else {
                split.setAnimationList(null);
            }
        }
    }

    /**
     * 按文字时长裁剪关键帧
     *
     * @param media 文字
     */
    public static void scaleWordKeyFrames(WordBaseExt media) {
        if (media == null) {
            return;
        }
        // Reads from the PAG caption for PAG text and from the base caption otherwise. The list is
        // replaced with the clipped result for the word's duration in seconds, and a null list is
        // left as it is.
        List<AnimationObject> keyFrames = media.getCaption().getKeyFrameAnimateList();
        boolean isWordPagCaptionInfoExt = media instanceof WordPagCaptionInfoExt;
        if (isWordPagCaptionInfoExt) {
            keyFrames = ((WordPagCaptionInfoExt) media).getPagCaption().getKeyFrameAnimateList();
        }
        if (keyFrames == null) {
            return;
        }
        if (isWordPagCaptionInfoExt) {
            ((WordPagCaptionInfoExt) media).getPagCaption().setKeyAnimate(KFHelper.clipKeyframes(keyFrames, Utils.intMillisToSeconds(media.getDuration())));
        } else {
            media.getCaption().setKeyAnimate(KFHelper.clipKeyframes(keyFrames, Utils.intMillisToSeconds(media.getDuration())));
        }
    }

    /**
     * Template variant of the word clip: it has a single caption and no PAG branch, and the frames
     * are clipped to the template's duration in seconds.
     */
    public static void scaleTemplateKeyFrames(WordTemplateInfo media) {
        if (media == null) {
            return;
        }
        List<AnimationObject> keyFrames = media.getCaption().getKeyFrameAnimateList();
        if (keyFrames == null) {
            return;
        }
        media.getCaption().setKeyAnimate(KFHelper.clipKeyframes(keyFrames, Utils.intMillisToSeconds(media.getDuration())));
    }

    /**
     * 按贴纸时长裁剪关键帧
     *
     * @param media 贴纸
     */
    public static void scaleStickerKeyFrames(StickerInfo media) {
        // Each caption part of the sticker is clipped on its own to the sticker's duration, and
        // parts without frames are skipped. getList() must not return null.
        if (media == null) {
            return;
        }
        List<CaptionLiteObject> captions = media.getList();
        for (CaptionLiteObject captionLiteObject : captions) {
            List<AnimationObject> keyFrames = captionLiteObject.getAnimationList();
            if (keyFrames == null || keyFrames.isEmpty()) {
                continue;
            }
            List<AnimationObject> clippedKeyFrames = KFHelper.clipKeyframes(keyFrames, Utils.intMillisToSeconds(media.getDuration()));
            captionLiteObject.setAnimationList(clippedKeyFrames);
        }
    }

    /**
     * Lookup order is an exact frame within 50 ms, then interpolation between the surrounding
     * frames, then the item's static show rect with rotation 0.
     */
    public void showMOAt(int time, EditDragView editDragView, MOInfo moInfo) {
        if (listener == null || moInfo == null || editDragView == null) {
            return;
        }
        if (time < moInfo.getStart() || time > moInfo.getEnd()) {//不在当前时间戳范围内
            return;
        }
        updateCanvasSize();
        List<AnimationObject> keyFrames = moInfo.getObject().getAnimationList();
        if (keyFrames != null && keyFrames.size() > 0) {
            AnimationObject befor = null, after = null;
            for (int i = 0; i < keyFrames.size(); i++) {
                AnimationObject keyframe = keyFrames.get(i);
                // Frame times are relative to the item start, so they are shifted to timeline
                // seconds before being compared with the playhead.
                float at = keyframe.getAtTime() + Utils.intMillisToSeconds(moInfo.getStart());
                // An exact frame is shown by scaling its 0–1 rect straight to canvas pixels,
                // without fixRectToCanvas, and with its rotation negated.
                if (Math.abs(Utils.floatToMillis(at) - time) < 50) {
                    RectF rectF = new RectF();//屏幕的大小
                    rectF.left = keyframe.getRectPosition().left * this.canvasSize.width;
                    rectF.right = keyframe.getRectPosition().right * this.canvasSize.width;
                    rectF.top = keyframe.getRectPosition().top * this.canvasSize.height;
                    rectF.bottom = keyframe.getRectPosition().bottom * this.canvasSize.height;
                    editDragView.setData(rectF, -keyframe.getRotate());
                    return;
                } else if (Utils.intMillisToSeconds(time) < at) {
                    befor = i == 0 ? null : keyFrames.get(i - 1);
                    after = keyFrames.get(i);
                    break;
                }
            }
            if (befor != null && after != null) {
                RectF before = befor.getRectPosition();
                RectF result = after.getRectPosition();
                // ratio is the playhead's fraction of the gap between the two frames. For example,
                // frames at 1 s and 3 s with the playhead 1.5 s after the start give 0.25.
                float ratio = (Utils.intMillisToSeconds(time - moInfo.getStart()) - befor.getAtTime()) / (after.getAtTime() - befor.getAtTime());
                editDragView.setData(lerpRect(before, result, ratio), -(befor.getRotate() + (after.getRotate() - befor.getRotate()) * ratio));
                return;
            }
        }
        // Reached with no frames, with the playhead before the first frame, or with it after the
        // last frame. The static rect is scaled to pixels and rotation is reset to 0.
        RectF rectF = moInfo.getShowRectF();//屏幕的大小
        editDragView.setData(new RectF(rectF.left * this.canvasSize.width, rectF.top * this.canvasSize.height, rectF.right * this.canvasSize.width, rectF.bottom * this.canvasSize.height), 0);
    }

    /**
     * add=true replaces a nearby frame, or appends one when frames already exist. add=false
     * removes a nearby frame, or inserts a new one when none is near, so it works as a toggle.
     */
    public void refreshMOKeyFrame(MOInfo moInfo, boolean add) {
        int time = listener.getCurrentPosition();
        if (moInfo == null || moInfo.getStart() > time || moInfo.getEnd() < time) {//不在当前时间戳范围内
            return;
        }
        // MO frames always start unrotated, because showAngle is forced to 0 here.
        showRect.set(moInfo.getShowRectF());
        showAngle = 0;
        List<AnimationObject> animationObjects = moInfo.getObject().getAnimationList();
        // On a list with no frames, add does nothing, so animation can only be started by a call
        // with add=false.
        if ((animationObjects == null || animationObjects.isEmpty()) && add) {
            return;
        }
        if (animationObjects == null) {
            animationObjects = new ArrayList<>();
        }
        AnimationObject focus = null;
        int fIndex = -1;
        // Only inner frames are searched, so the boundary frames at index 0 and at the end are
        // never replaced or removed directly. The match window is 100 ms.
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            AnimationObject frame = animationObjects.get(i);
            if (Math.abs(time - Utils.floatToMillis(frame.getAtTime()) - moInfo.getStart()) < 100) {
                focus = frame;
                fIndex = i;
                break;
            }
        }
        float at = 0;
        if (focus == null) {
            at = Utils.intMillisToSeconds(time - moInfo.getStart());
        } else {
            at = focus.getAtTime();
        }
        // The new frame's time is clamped into [0, duration], so a playhead slightly past the end
        // still lands on the boundary time.
        if (at <= 0) {
            at = 0;
        } else if (at >= Utils.intMillisToSeconds(moInfo.getDuration())) {
            at = Utils.intMillisToSeconds(moInfo.getDuration());
        }
        AnimationObject newFrame0 = new AnimationObject(at);
        newFrame0.setRectPosition(showRect);//修改为当前值
        newFrame0.setRotate(-showAngle);
        // The new frame is appended unsorted, and sorting happens further down.
        if (focus == null) {
            if (!animationObjects.isEmpty() || !add) {
                animationObjects.add(newFrame0);
            }
        } else if (add) {
            animationObjects.set(fIndex, newFrame0);
        } else {
            // A focus outside [0, duration] cancels the removal and returns without saving
            // anything.
            if (focus.getAtTime() < 0 || focus.getAtTime() > Utils.intMillisToSeconds(moInfo.getDuration())) {
                return;
            }
            animationObjects.remove(fIndex);
        }
        // The first insert on an empty list also gets boundary frames at 0 and at end minus start,
        // all three sharing showRect and rotation, so the item starts animated but still. A first
        // insert at 2 s on a 5 s item gives frames at 0, 2 and 5.
        if (animationObjects.size() == 1) {//确保有起始和结束的点
            AnimationObject keyframe0 = new AnimationObject(0);
            keyframe0.setRectPosition(showRect);
            keyframe0.setRotate(-showAngle);
            AnimationObject keyframe1 = new AnimationObject(Utils.intMillisToSeconds(moInfo.getEnd() - moInfo.getStart()));
            keyframe1.setRectPosition(showRect);
            keyframe1.setRotate(-showAngle);
            animationObjects.add(keyframe0);
            animationObjects.add(keyframe1);
        }
        // Two frames or fewer means there is no real animation, for example after removing the
        // only inner frame, and the list is cleared.
        if (animationObjects.size() > 2) {//排序
            Collections.sort(animationObjects, BY_AT_TIME);
            if (animationObjects.size() >= 3) {
                AnimationObject frameStart = null;
                AnimationObject frameEnd = null;
                // at becomes the edited frame's time, or -1 for an inserted frame. -1 skips
                // rebuilding the start boundary but still rebuilds the end boundary. A rebuilt
                // boundary copies its nearest inner frame, so the item holds still before the
                // first real frame and after the last one.
                if (focus != null) {
                    at = focus.getAtTime();
                } else {
                    at = -1;
                }
                if (at > 0) {
                    frameStart = new AnimationObject(0);
                    frameStart.setRectPosition(animationObjects.get(1).getRectPosition());
                    frameStart.setRotate(animationObjects.get(1).getRotate());
                }
                if (at < Utils.intMillisToSeconds(moInfo.getDuration())) {
                    frameEnd = new AnimationObject(Utils.intMillisToSeconds(moInfo.getDuration()));
                    frameEnd.setRectPosition(animationObjects.get(animationObjects.size() - 2).getRectPosition());
                    frameEnd.setRotate(animationObjects.get(animationObjects.size() - 2).getRotate());
                }
                if (frameStart != null) {
                    animationObjects.set(0, frameStart);
                }
                if (frameEnd != null) {
                    animationObjects.set(animationObjects.size() - 1, frameEnd);
                }
            }
            //相邻关键帧角度差不超过180度
            int old = 0;
            // Unwraps rotations. A frame whose angle differs from the previous unwrapped angle by
            // more than 180 is shifted by 360, so interpolation takes the short way round. For
            // example, 170 followed by -170 becomes 170 followed by 190. The first frame is
            // compared against 0, and angles are truncated to int.
            for (int i = 0; i < animationObjects.size(); i++) {
                int rotate = (int) animationObjects.get(i).getRotate();
                if (rotate - old > 180) {
                    rotate -= 360;
                    animationObjects.get(i).setRotate(rotate);
                } else if (rotate - old < -180) {
                    rotate += 360;
                    animationObjects.get(i).setRotate(rotate);
                }
                old = rotate;
            }
        } else {
            animationObjects.clear();
        }
        // The list is written back even after being cleared, so "no animation" is stored as an
        // empty list.
        moInfo.getObject().setAnimationList(animationObjects);
    }

    /**
     * Records a blur frame at the playhead for media occupying range [start, end] in timeline
     * milliseconds. It always passes add=true, so media without frames only changes if a mask
     * frame is given, and none is given here.
     */
    public void refreshMediaKeyFrame(MediaObject mediaObject, BlurKeyframe blurKeyframe, int[] range) {
        int time = listener.getCurrentPosition();
        if (mediaObject == null || range[0] > time || range[1] < time) {//不在当前时间戳范围内
            return;
        }
        showAngle = mediaObject.getShowAngle();
        if (mediaObject.isShowByRectF()) {
            RectF rectF = mediaObject.getShowRectF();
            // Rect-based media with an empty show rect is skipped entirely rather than reset.
            if (rectF.isEmpty()) {
                return;
            }
            showRect.set(rectF);
        }
        updateMediaKeyFrameAt(mediaObject, null, blurKeyframe, range, true, false);
        mediaObject.refresh();
    }

    /**
     * 显示涂鸦
     * @param time 时间线位置/ms
     * @param editDragView 显示在这上面
     */
    public void showDoodleAt(int time, EditDragView editDragView, DoodleInfo doodleInfo) {
        // Doodle bounds and frame times are float seconds, unlike the millisecond ints the other
        // items use.
        float curr = Utils.intMillisToSeconds(time);
        if (listener == null || doodleInfo == null || editDragView == null || (curr < doodleInfo.getTimeLineStart() || curr > doodleInfo.getTimeLineEnd())) {//不在当前时间戳范围内
            return;
        }
        updateCanvasSize();
        List<AnimationObject> keyFrames = doodleInfo.getDoodle().getKeyFrameList();
        if (keyFrames != null && keyFrames.size() > 0) {
            AnimationObject befor = null, after = null;
            for (int i = 0; i < keyFrames.size(); i++) {
                AnimationObject keyframe = keyFrames.get(i);
                float at = keyframe.getAtTime() + doodleInfo.getTimeLineStart();
                if (Math.abs(Utils.floatToMillis(at) - time) < 50) {
                    // Exact frames are shown with rotation as stored, not negated, which matches
                    // refreshDoodleKeyFrame storing showAngle directly.
                    editDragView.setData(fixRectToCanvas(keyframe.getRectPosition(), this.canvasSize), keyframe.getRotate());
                    return;
                } else if (curr < at) {
                    befor = i == 0 ? null : keyFrames.get(i - 1);
                    after = keyFrames.get(i);
                    break;
                }
            }
            if (befor != null && after != null) {
                RectF showRectF = befor.getRectPosition();
                RectF result = after.getRectPosition();
                // The ratio uses the doodle's own timeline start, so for frames at 1 s and 2 s on
                // a doodle starting at 4 s, a playhead at 5500 ms gives 0.5.
                float ratio = (Utils.intMillisToSeconds(time) - doodleInfo.getTimeLineStart() - befor.getAtTime()) / (after.getAtTime() - befor.getAtTime());
                RectF showRectF0 = lerpRect(showRectF, result, ratio);
                float rotate = befor.getRotate() + (after.getRotate() - befor.getRotate()) * ratio;
                editDragView.setData(showRectF0, rotate);
                // The interpolated pixel rect is divided back into ratios and saved on the doodle
                // together with the angle, so a later refreshDoodleKeyFrame records what is on
                // screen.
                doodleInfo.setShowRectF(new RectF(showRectF0.left / this.canvasSize.width, showRectF0.top / this.canvasSize.height, showRectF0.right / this.canvasSize.width, showRectF0.bottom / this.canvasSize.height));
                doodleInfo.setShowAngle(rotate);
                return;
            }
            // When frames exist but none bracket the playhead, that is before the first or after
            // the last, the view is left unchanged rather than falling back.
            return;
        }
        // Without frames the doodle's stored rect and angle are shown.
        editDragView.setData(fixRectToCanvas(doodleInfo.getShowRectF(), this.canvasSize), doodleInfo.getAngle());
    }

    /**
     * 显示放大镜
     * @param time 时间线位置/ms
     */
    public void showMagnifierAt(int time, EditDragView editDragView, MagnifierEffectInfo effectInfo) {
        if (listener == null || effectInfo == null || editDragView == null || time < effectInfo.getStart() || time > effectInfo.getEnd()) {//不在当前时间戳范围内
            return;
        }
        updateCanvasSize();
        boolean lastMagnifier = effectInfo.isLastMagnifier();
        List<EffectKeyFrame> keyFrames = effectInfo.getKeyFrames();
        if (keyFrames != null && keyFrames.size() > 0) {
            // aspect is canvas width over height and is passed to MagnifierEffectInfoHelper, which
            // turns each frame's uniform parameters into a rect and angle. The canvas height must
            // be non-zero.
            float aspect = this.canvasSize.getWidth() * 1.0f / this.canvasSize.getHeight();
            EffectKeyFrame befor = null, after = null;
            for (int i = 0; i < keyFrames.size(); i++) {
                EffectKeyFrame keyframe = keyFrames.get(i);
                float at = keyframe.getAtTime() + Utils.intMillisToSeconds(effectInfo.getStart());
                if (Math.abs(Utils.floatToMillis(at) - time) < 50) {
                    // Exact frames skip interpolation. Their computed rect is fitted to the canvas
                    // and the helper's angle is used without negation.
                    MagnifierEffectInfoHelper.MagnifierRect rect = MagnifierEffectInfoHelper.computeMagnifierRect(keyframe.getUniformParamList(), lastMagnifier, aspect);
                    editDragView.setData(fixRectToCanvas(rect.getRect(), this.canvasSize), rect.getAngle());
                    return;
                } else if (Utils.intMillisToSeconds(time) < at) {
                    befor = i == 0 ? null : keyFrames.get(i - 1);
                    after = keyFrames.get(i);
                    break;
                }
            }
            if (befor != null && after != null) {
                MagnifierEffectInfoHelper.MagnifierRect rect0 = MagnifierEffectInfoHelper.computeMagnifierRect(befor.getUniformParamList(), lastMagnifier, aspect);
                MagnifierEffectInfoHelper.MagnifierRect rect1 = MagnifierEffectInfoHelper.computeMagnifierRect(after.getUniformParamList(), lastMagnifier, aspect);
                // Effect frame times are relative to the effect start in seconds, the same as MO
                // frames.
                float ratio = (Utils.intMillisToSeconds(time - effectInfo.getStart()) - befor.getAtTime()) / (after.getAtTime() - befor.getAtTime());
                editDragView.setData(lerpRect(rect0.getRect(), rect1.getRect(), ratio), rect0.getAngle() + (rect1.getAngle() - rect0.getAngle()) * ratio);
                return;
            }
        }
        // The fallback covers no frames, a playhead before the first frame and a playhead after
        // the last. The destination rect is recomputed for the current aspect.
        MagnifierEffectInfoHelper.MagnifierRect dstShowRectF = effectInfo.getDstShowRectF(this.canvasSize.width * 1.0f / this.canvasSize.height);
        editDragView.setData(fixRectToCanvas(dstShowRectF.getRect(), this.canvasSize), dstShowRectF.getAngle());
    }

    /**
     * 显示蒙版文字
     */
    public void showMaskCaption(EditDragView editDragView, MaskObject maskObject) {
        if (listener == null || maskObject == null || editDragView == null) {
            return;
        }
        // Mask objects without a caption show nothing.
        CaptionExtObject caption = maskObject.getCaption();
        if (caption == null) {
            return;
        }
        updateCanvasSize();
        applyCaptionPadding(maskObject.getCaption(), editDragView);
        editDragView.setOtherShow(false);
        // The angle comes from the mask object and is copied onto the caption as well, so the
        // caption's drawn rotation follows the mask.
        editDragView.setData(fixRectToCanvas(caption.getShowRectF(), canvasSize), maskObject.getAngle());
        caption.setRotateCaption(maskObject.getAngle());
    }

    /**
     * 显示媒体在当前时间的插值位置
     * @param time  时间线位置/ms
     * @param range 媒体在时间线上的范围/ms
     */
    public void showMediaAt(int time, MediaObject mediaObject, int[] range, EditDragMediaView editDragView) {
        if (listener == null || mediaObject == null || editDragView == null) {
            return;
        }
        // A VideoOb tag marked invisible hides the drag view. The tag is cast without a type
        // check, so it must be a VideoOb or null.
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb != null && !videoOb.isVisible()) {
            editDragView.setVisibility(View.GONE);
            return;
        }
        List<AnimationGroup> animationList = mediaObject.getAnimGroupList();
        // Media without an animation group, or with fewer than two frames, leaves the view as it
        // is. Static placement is not drawn here.
        if (animationList == null || animationList.size() <= 0) {
            return;
        }
        updateCanvasSize();
        List<AnimationObject> keyFrames = animationList.get(0).getAnimationObjectList();
        if (keyFrames == null || keyFrames.size() <= 1) {
            return;
        }
        AnimationObject befor = null, after = null;
        // There is no exact-frame shortcut. A playhead equal to a frame's time picks that frame as
        // befor with ratio 0.
        for (int i = 0; i < keyFrames.size(); i++) {
            float at = keyFrames.get(i).getAtTime() + Utils.intMillisToSeconds(range[0]);
            if (Utils.intMillisToSeconds(time) < at) {
                befor = i == 0 ? null : keyFrames.get(i - 1);
                after = keyFrames.get(i);
                break;
            }
        }
        // Before the first frame or at or after the last one, nothing is drawn or written.
        if (befor == null || after == null) {
            return;
        }
        float ratio = (Utils.intMillisToSeconds(time - range[0]) - befor.getAtTime()) / (after.getAtTime() - befor.getAtTime());
        // Frames less than 100 ms apart jump straight to after. Otherwise a near-zero gap would
        // give a huge ratio, and a zero gap would give Infinity or NaN.
        if (Math.abs(befor.getAtTime() - after.getAtTime()) < Utils.intMillisToSeconds(100)) {
            ratio = 1;
        }
        float rotate = befor.getRotate() + (after.getRotate() - befor.getRotate()) * ratio;
        if (mediaObject.isShowByRectF()) {
            RectF rect0 = befor.getRectPosition();
            RectF rect1 = after.getRectPosition();
            if (rect0 == null || rect1 == null) {
                return;
            }
            RectF rectF = lerpRect(rect0, rect1, ratio);
            editDragView.setData(rectF, -rotate);
            // The show angle is truncated to int and the pixel rect converted back into ratios, so
            // the media's static state follows the playhead.
            mediaObject.setShowAngle((int) rotate);
            mediaObject.setShowRectF(new RectF(rectF.left / canvasSize.width, rectF.top / canvasSize.height, rectF.right / canvasSize.width, rectF.bottom / canvasSize.height));
        } else {
            PointF lt0 = befor.getLt();
            PointF lt1 = after.getLt();
            // Only the lt points are null-checked, so the other three corners must be set whenever
            // lt is.
            if (lt0 == null || lt1 == null) {
                return;
            }
            int width = canvasSize.width;
            int height = canvasSize.height;
            // Corners are interpolated in ratio space and then scaled to pixels. The view receives
            // them in lt, rt, rb, lb order, while setShowPointFs takes lt, rt, lb, rb.
            PointF lt = new PointF((lt0.x + (lt1.x - lt0.x) * ratio) * width, (lt0.y + (lt1.y - lt0.y) * ratio) * height);
            PointF rt0 = befor.getRt();
            PointF rt1 = after.getRt();
            PointF rt = new PointF((rt0.x + (rt1.x - rt0.x) * ratio) * width, (rt0.y + (rt1.y - rt0.y) * ratio) * height);
            PointF rb0 = befor.getRb();
            PointF rb1 = after.getRb();
            PointF rb = new PointF((rb0.x + (rb1.x - rb0.x) * ratio) * width, (rb0.y + (rb1.y - rb0.y) * ratio) * height);
            PointF lb0 = befor.getLb();
            PointF lb1 = after.getLb();
            PointF lb = new PointF((lb0.x + (lb1.x - lb0.x) * ratio) * width, (lb0.y + (lb1.y - lb0.y) * ratio) * height);
            ArrayList<PointF> points = new ArrayList<>();
            points.add(lt);
            points.add(rt);
            points.add(rb);
            points.add(lb);
            editDragView.setData(points, -rotate);
            mediaObject.setShowAngle((int) rotate);
            mediaObject.setShowPointFs(new PointF(lt.x / width, lt.y / height), new PointF(rt.x / width, rt.y / height),
                    new PointF(lb.x / width, lb.y / height), new PointF(rb.x / width, rb.y / height));
        }
        BlurKeyframe blurKeyframe0 = befor.getBlurKeyframe();
        BlurKeyframe blurKeyframe1 = after.getBlurKeyframe();
        // Blur is interpolated only when both surrounding frames carry blur data. Intensity, inner
        // radius and centre all move linearly with the same ratio as position.
        if (blurKeyframe0 != null && blurKeyframe1 != null) {
            float intensity = blurKeyframe0.getIntensity() + (blurKeyframe1.getIntensity() - blurKeyframe0.getIntensity()) * ratio;
            float innerRadius = blurKeyframe0.getInnerRadius() + (blurKeyframe1.getInnerRadius() - blurKeyframe0.getInnerRadius()) * ratio;
            float centerX = blurKeyframe0.getCenterPointF().x + (blurKeyframe1.getCenterPointF().x - blurKeyframe0.getCenterPointF().x) * ratio;
            float centerY = blurKeyframe0.getCenterPointF().y + (blurKeyframe1.getCenterPointF().y - blurKeyframe0.getCenterPointF().y) * ratio;
            VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
            // A media without a blur config gets a new one built from the earlier frame's blur
            // type before the values are set.
            if (blurConfig == null) {
                blurConfig = new VisualFilterConfig.BlurConfig(blurKeyframe0.getBlurType());
            }
            blurConfig.setInnerRadius(innerRadius).setIntensity(intensity).setCenterPointF(centerX, centerY);
        }
    }

    /**
     * 显示画中画在当前时间的插值位置
     * @param time 时间线位置/ms
     */
    public void showCollageAt(int time, CollageInfo collageInfo, EditDragMediaView editDragView) {
        // Unlike showMediaAt, a playhead outside the collage range returns first, and media
        // without animation falls back to drawing its static placement.
        if (listener == null || collageInfo == null || editDragView == null || time < collageInfo.getStart() || time > collageInfo.getEnd()) {//不在当前时间戳范围内
            return;
        }
        if (!collageInfo.isVisible()) {
            editDragView.setVisibility(View.GONE);
            return;
        }
        updateCanvasSize();
        List<AnimationGroup> animationList = collageInfo.getMediaObject().getAnimGroupList();
        // ratio starts at 1 and stays there when the two frames are less than 100 ms apart, so the
        // later frame wins without dividing by a tiny gap.
        float ratio = 1;
        if (animationList != null && animationList.size() > 0) {
            List<AnimationObject> keyFrames = animationList.get(0).getAnimationObjectList();
            // A group with fewer than two frames returns without drawing, even though the static
            // branch below could.
            if (keyFrames == null || keyFrames.size() <= 1) {
                return;
            }
            AnimationObject befor = null, after = null;
            for (int i = 0; i < keyFrames.size(); i++) {
                float at = keyFrames.get(i).getAtTime() + Utils.intMillisToSeconds(collageInfo.getStart());
                if (Utils.intMillisToSeconds(time) < at) {
                    befor = i == 0 ? null : keyFrames.get(i - 1);
                    after = keyFrames.get(i);
                    break;
                }
            }
            if (befor == null || after == null) {
                return;
            }
            float value = (Utils.intMillisToSeconds(time - collageInfo.getStart()) - befor.getAtTime()) / (after.getAtTime() - befor.getAtTime());
            if (!(Math.abs(befor.getAtTime() - after.getAtTime()) < Utils.intMillisToSeconds(100))) {
                ratio = value;
            }
            float rotate = befor.getRotate() + (after.getRotate() - befor.getRotate()) * ratio;
            MediaObject mediaObject = collageInfo.getMediaObject();
            if (mediaObject.isShowByRectF()) {
                RectF rectF = lerpRect(befor.getRectPosition(), after.getRectPosition(), ratio);
                editDragView.setData(rectF, -rotate);
                collageInfo.getMediaObject().setShowAngle((int) rotate);
                collageInfo.getMediaObject().setShowRectF(new RectF(rectF.left / canvasSize.width, rectF.top / canvasSize.height, rectF.right / canvasSize.width, rectF.bottom / canvasSize.height));
            } else {
                int width = canvasSize.width;
                int height = canvasSize.height;
                PointF lt0 = befor.getLt();
                PointF lt1 = after.getLt();
                PointF lt = new PointF((lt0.x + (lt1.x - lt0.x) * ratio) * width, (lt0.y + (lt1.y - lt0.y) * ratio) * height);
                PointF rt0 = befor.getRt();
                PointF rt1 = after.getRt();
                PointF rt = new PointF((rt0.x + (rt1.x - rt0.x) * ratio) * width, (rt0.y + (rt1.y - rt0.y) * ratio) * height);
                PointF rb0 = befor.getRb();
                PointF rb1 = after.getRb();
                PointF rb = new PointF((rb0.x + (rb1.x - rb0.x) * ratio) * width, (rb0.y + (rb1.y - rb0.y) * ratio) * height);
                PointF lb0 = befor.getLb();
                PointF lb1 = after.getLb();
                PointF lb = new PointF((lb0.x + (lb1.x - lb0.x) * ratio) * width, (lb0.y + (lb1.y - lb0.y) * ratio) * height);
                ArrayList<PointF> points = new ArrayList<>();
                points.add(lt);
                points.add(rt);
                points.add(rb);
                points.add(lb);
                editDragView.setData(points, -rotate);
                collageInfo.getMediaObject().setShowAngle((int) rotate);
                collageInfo.getMediaObject().setShowPointFs(new PointF(lt.x / width, lt.y / height), new PointF(rt.x / width, rt.y / height),
                        new PointF(lb.x / width, lb.y / height), new PointF(rb.x / width, rb.y / height));
            }
            BlurKeyframe blurKeyframe0 = befor.getBlurKeyframe();
            BlurKeyframe blurKeyframe1 = after.getBlurKeyframe();
            if (blurKeyframe0 != null && blurKeyframe1 != null) {
                float intensity = blurKeyframe0.getIntensity() + (blurKeyframe1.getIntensity() - blurKeyframe0.getIntensity()) * ratio;
                float innerRadius = blurKeyframe0.getInnerRadius() + (blurKeyframe1.getInnerRadius() - blurKeyframe0.getInnerRadius()) * ratio;
                float centerX = blurKeyframe0.getCenterPointF().x + (blurKeyframe1.getCenterPointF().x - blurKeyframe0.getCenterPointF().x) * ratio;
                float centerY = blurKeyframe0.getCenterPointF().y + (blurKeyframe1.getCenterPointF().y - blurKeyframe0.getCenterPointF().y) * ratio;
                VisualFilterConfig.BlurConfig blurConfig = collageInfo.getMediaObject().getBlurConfig();
                if (blurConfig == null) {
                    blurConfig = new VisualFilterConfig.BlurConfig(blurKeyframe0.getBlurType());
                }
                blurConfig.setInnerRadius(innerRadius).setIntensity(intensity).setCenterPointF(centerX, centerY);
            }
        } else {
            // Static placement. An empty rect is reset to the full frame (0,0,1,1), stored and
            // refreshed before drawing. Corner-point media is scaled to pixels in lt, rt, rb, lb
            // order.
            MediaObject mediaObject = collageInfo.getMediaObject();
            if (mediaObject.isShowByRectF()) {
                RectF showRectF = mediaObject.getShowRectF();
                if (showRectF.isEmpty()) {
                    showRectF = new RectF(0, 0, 1, 1);
                    mediaObject.setShowRectF(showRectF);
                    mediaObject.refresh();
                }
                editDragView.setData(fixRectToCanvas(showRectF, this.canvasSize), -mediaObject.getShowAngle());
                return;
            }
            ArrayList<PointF> points = new ArrayList<>();
            points.add(new PointF(mediaObject.getLt().x * this.canvasSize.width, mediaObject.getLt().y * this.canvasSize.height));
            points.add(new PointF(mediaObject.getRt().x * this.canvasSize.width, mediaObject.getRt().y * this.canvasSize.height));
            points.add(new PointF(mediaObject.getRb().x * this.canvasSize.width, mediaObject.getRb().y * this.canvasSize.height));
            points.add(new PointF(mediaObject.getLb().x * this.canvasSize.width, mediaObject.getLb().y * this.canvasSize.height));
            editDragView.setData(points, -mediaObject.getShowAngle());
        }
    }

    /**
     * 显示贴纸在当前时间的插值位置
     * @param time 时间线位置/ms
     */
    public void showStickerAt(int time, EditDragView editDragView, StickerInfo stickerInfo) {
        if (listener == null || stickerInfo == null || editDragView == null || time < stickerInfo.getStart() || time > stickerInfo.getEnd()) {//不在当前时间戳范围内
            return;
        }
        updateCanvasSize();
        List<CaptionLiteObject> captions = stickerInfo.getList();
        // Only the first caption part's frames drive the view, even when the sticker has several
        // parts.
        if (!captions.isEmpty()) {
            List<AnimationObject> keyFrames = captions.get(0).getAnimationList();
            if (keyFrames != null && !keyFrames.isEmpty()) {
                AnimationObject befor = null, after = null;
                for (int i = 0; i < keyFrames.size(); i++) {
                    AnimationObject keyframe = keyFrames.get(i);
                    float at = keyframe.getAtTime() + Utils.intMillisToSeconds(stickerInfo.getStart());
                    // An exact frame's pixel rect and display angle are also saved on the sticker
                    // as its original rect and rotation. That saved state is what the fallback
                    // below shows.
                    if (Math.abs(Utils.floatToMillis(at) - time) < 50) {
                        RectF rectF = fixRectToCanvas(keyframe.getRectPosition(), canvasSize);
                        editDragView.setData(rectF, -keyframe.getRotate());
                        stickerInfo.setRectOriginal(rectF);
                        stickerInfo.setRotateAngle(-keyframe.getRotate());
                        return;
                    } else if (Utils.intMillisToSeconds(time) < at) {
                        befor = i == 0 ? null : keyFrames.get(i - 1);
                        after = keyFrames.get(i);
                        break;
                    }
                }
                if (befor != null && after != null) {
                    float ratio = (Utils.intMillisToSeconds(time - stickerInfo.getStart()) - befor.getAtTime()) / (after.getAtTime() - befor.getAtTime());
                    RectF rectF = lerpRect(befor.getRectPosition(), after.getRectPosition(), ratio);
                    // rotate is negated once here, so the view and the stored angle receive the
                    // same value.
                    float rotate = -(befor.getRotate() + (after.getRotate() - befor.getRotate()) * ratio);
                    editDragView.setData(rectF, rotate);
                    stickerInfo.setRectOriginal(rectF);
                    stickerInfo.setRotateAngle(rotate);
                    return;
                }
            }
        }
        // The fallback passes the stored rect without fixRectToCanvas, so getRectOriginal must
        // already be in pixels. That holds whenever one of the branches above wrote it.
        editDragView.setData(stickerInfo.getRectOriginal(), stickerInfo.getRotateAngle());
    }

    /**
     * 显示人脸贴纸
     * @param time 时间线位置/ms
     */
    public void showFaceAt(int time, FaceView faceView, StickerInfo stickerInfo) {
        if (listener == null || stickerInfo == null || faceView == null || time < stickerInfo.getStart() || time > stickerInfo.getEnd()) {//不在当前时间戳范围内
            return;
        }
        // Alpha exactly 0 hides the face view and any other alpha shows it. The face is then
        // placed at the sticker's stored pixel rect and angle, with no key-frame interpolation.
        if (stickerInfo.getAlpha() == 0) {
            faceView.setVisibility(View.GONE);
        } else {
            faceView.setVisibility(View.VISIBLE);
        }
        updateCanvasSize();
        faceView.addFace(stickerInfo.getRectOriginal(), stickerInfo.getRotateAngle());
    }

    public void showCollage(EditDragView editDragView, CollageInfo collageInfo) {
        // Shows the collage's static rect with its angle negated. There are no range or null
        // checks, so collageInfo and its media must be non-null.
        updateCanvasSize();
        editDragView.setData(fixRectToCanvas(collageInfo.getMediaObject().getShowRectF(), canvasSize), -collageInfo.getMediaObject().getShowAngle());
    }

    /**
     * 显示文字在当前时间的插值位置
     * @param time 时间线位置/ms
     */
    public void showWordAt(int time, EditDragView editDragView, WordBaseExt wordBaseExt) {
        if (listener == null || wordBaseExt == null || editDragView == null || time < wordBaseExt.getStart() || time > wordBaseExt.getEnd()) {//不在当前时间戳范围内
            return;
        }
        updateCanvasSize();
        int width = canvasSize.width;
        int height = canvasSize.height;
        boolean isWordPagCaptionInfoExt = wordBaseExt instanceof WordPagCaptionInfoExt;
        // Caption areas and padding are applied on every call, whether or not key frames exist.
        Utils.applyCaptionAreas(wordBaseExt, editDragView);
        applyCaptionPadding(wordBaseExt.getCaption(), editDragView);
        List<AnimationObject> keyFrames;
        if (isWordPagCaptionInfoExt) {
            keyFrames = ((WordPagCaptionInfoExt) wordBaseExt).getPagCaption().getKeyFrameAnimateList();
        } else {
            keyFrames = wordBaseExt.getCaption().getKeyFrameAnimateList();
        }
        //Pag文字的角度方向相反
        if (keyFrames != null && !keyFrames.isEmpty()) {
            float curr = Utils.intMillisToSeconds(time);
            AnimationObject befor = null, after = null;
            for (int i = 0; i < keyFrames.size(); i++) {
                AnimationObject keyframe = keyFrames.get(i);
                float at = keyframe.getAtTime() + Utils.intMillisToSeconds(wordBaseExt.getStart());
                // An exact frame within 50 ms is fitted to the canvas and drawn directly. Nothing
                // is written back to the word.
                if (Math.abs(Utils.floatToMillis(at) - time) < 50) {
                    editDragView.setData(fixRectToCanvas(keyframe.getRectPosition(), this.canvasSize),
                            isWordPagCaptionInfoExt ? -keyframe.getRotate() : keyframe.getRotate());
                    return;
                } else if (curr < at) {
                    befor = i == 0 ? null : keyFrames.get(i - 1);
                    after = keyFrames.get(i);
                    break;
                }
            }
            if (befor != null && after != null) {
                float ratio = (Utils.intMillisToSeconds(time - wordBaseExt.getStart()) - befor.getAtTime()) / (after.getAtTime() - befor.getAtTime());
                // Both rotations are truncated to int before interpolating, so 10.7 and 20.2 lerp
                // as 10 and 20, giving 15 at ratio 0.5.
                float rotate = lerpInt((int) befor.getRotate(), (int) after.getRotate(), ratio);
                editDragView.setData(lerpRect(befor.getRectPosition(), after.getRectPosition(), ratio),
                        isWordPagCaptionInfoExt ? -rotate : rotate);
            }
            // Outside the bracketed span, that is before the first frame or after the last, the
            // view is left unchanged. Interpolated results are not saved on the word.
            return;
        }
        // On the static path the rect is fitted to the canvas, converted back with pxToRectF and
        // stored, so the saved ratio rect is the adjusted one. The caption's rotation is synced
        // with the word's angle.
        RectF rectF = fixRectToCanvas(wordBaseExt.getShowRectF(), this.canvasSize);
        editDragView.setData(rectF, isWordPagCaptionInfoExt ? -wordBaseExt.getAngle() : wordBaseExt.getAngle());
        wordBaseExt.setShowRectF(pxToRectF(rectF, width, height));
        wordBaseExt.getCaption().setRotateCaption(wordBaseExt.getAngle());
    }

    //涂鸦
    public void refreshDoodleKeyFrame(DoodleInfo doodleInfo, boolean add) {
        // Follows the same add, replace and remove flow as refreshMOKeyFrame, but in float seconds
        // against the doodle's timeline bounds.
        float curr = Utils.intMillisToSeconds(listener.getCurrentPosition());
        if (doodleInfo == null || doodleInfo.getTimeLineStart() > curr || doodleInfo.getTimeLineEnd() < curr) {//不在当前时间戳范围内
            return;
        }
        updateCanvasSize();
        // The angle is truncated to int and later stored unchanged rather than negated.
        showAngle = (int) doodleInfo.getAngle();
        // The doodle's rect is copied into the shared showRect field.
        showRect.set(doodleInfo.getShowRectF());
        ArrayList<AnimationObject> animationObjects = doodleInfo.getDoodle().getKeyFrameList();
        if ((animationObjects == null || animationObjects.size() < 1) && add) {
            return;
        }
        if (animationObjects == null) {
            animationObjects = new ArrayList<>();
        }
        AnimationObject focus = null;
        int fIndex = -1;
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            AnimationObject frame = animationObjects.get(i);
            // The 100 ms match window is converted to seconds, because doodle times are floats.
            if (Math.abs(curr - frame.getAtTime() - doodleInfo.getTimeLineStart()) < Utils.intMillisToSeconds(100)) {
                focus = frame;
                fIndex = i;
                break;
            }
        }
        float at;
        if (focus == null) {
            at = curr - doodleInfo.getTimeLineStart();
        } else {
            at = focus.getAtTime();
        }
        float duration = doodleInfo.getDuration();
        // Times are clamped into [0.01, duration - 0.01] rather than [0, duration], so new frames
        // stay strictly between the boundary frames at 0 and at duration. With duration 3 and the
        // playhead past the end, at becomes 2.99.
        if (at <= 0) {
            at = 0.01f;
        } else if (at >= duration) {
            at = duration - 0.01f;
        }
        AnimationObject newFrame0 = new AnimationObject(at);
        newFrame0.setRectPosition(showRect);
        newFrame0.setRotate(showAngle);
        if (focus == null) {
            if (animationObjects.size() > 0 || !add) {
                animationObjects.add(newFrame0);
            }
        } else if (add) {
            animationObjects.set(fIndex, newFrame0);
        } else {
            // A frame at or outside the boundaries cannot be removed, and nothing is saved.
            if (focus.getAtTime() <= 0 || focus.getAtTime() >= duration) {
                return;
            }
            animationObjects.remove(fIndex);
        }
        // The first frame on an empty list also gets boundary frames at 0 and at the doodle's
        // duration, all copying showRect and showAngle.
        if (animationObjects.size() == 1) {//确保有起始和结束的点
            AnimationObject keyframe0 = new AnimationObject(0);
            keyframe0.setRectPosition(showRect);
            keyframe0.setRotate(showAngle);
            AnimationObject keyframe1 = new AnimationObject(duration);
            keyframe1.setRectPosition(showRect);
            keyframe1.setRotate(showAngle);
            animationObjects.add(keyframe0);
            animationObjects.add(keyframe1);
        }
        if (animationObjects.size() > 2) {//排序
            Collections.sort(animationObjects, BY_AT_TIME);
            if (animationObjects.size() >= 3) {
                AnimationObject frameStart = null;
                AnimationObject frameEnd = null;
                if (focus != null) {
                    at = focus.getAtTime();
                } else {
                    at = -1;
                }
                if (at > 0) {
                    frameStart = new AnimationObject(0);
                    frameStart.setRectPosition(animationObjects.get(1).getRectPosition());
                    frameStart.setRotate(animationObjects.get(1).getRotate());
                    // Unlike MO frames, rebuilt doodle boundaries also copy scale from the
                    // adjacent inner frame.
                    frameStart.setScale(animationObjects.get(1).getScale());
                }
                if (at < duration) {
                    frameEnd = new AnimationObject(duration);
                    AnimationObject old = animationObjects.get(animationObjects.size() - 2);
                    frameEnd.setRectPosition(old.getRectPosition());
                    frameEnd.setRotate(old.getRotate());
                    frameEnd.setScale(old.getScale());
                }
                if (frameStart != null) {
                    animationObjects.set(0, frameStart);
                }
                if (frameEnd != null) {
                    animationObjects.set(animationObjects.size() - 1, frameEnd);
                }
            }
            //相邻关键帧角度差不超过180度
            int old = 0;
            // Uses the same 360-degree unwrap as the other lists, so consecutive doodle rotations
            // differ by at most 180.
            for (int i = 0; i < animationObjects.size(); i++) {
                int rotate = (int) animationObjects.get(i).getRotate();
                if (rotate - old > 180) {
                    rotate -= 360;
                    animationObjects.get(i).setRotate(rotate);
                } else if (rotate - old < -180) {
                    rotate += 360;
                    animationObjects.get(i).setRotate(rotate);
                }
                old = rotate;
            }
        } else {
            animationObjects.clear();
        }
        // An empty list is stored when the animation collapsed to two frames or fewer.
        doodleInfo.getDoodle().setKeyFrameList(animationObjects);
    }

    //扩展特效
    public void refreshExtEffectKeyFrame(ExtEffectInfo effectInfo, boolean add) {
        // Effect frames capture the effect's parameters through setParam instead of a rect and
        // rotation.
        int time = listener.getCurrentPosition();
        if (effectInfo == null || effectInfo.getStart() > time || effectInfo.getEnd() < time) {//不在当前时间戳范围内
            return;
        }
        List<EffectKeyFrame> animationObjects = effectInfo.getKeyFrames();
        // && binds tighter than ||, so the block runs when frames exist or when add is false. An
        // add on an empty list does nothing.
        if (animationObjects != null && animationObjects.size() > 0 || !add) {
            if (animationObjects == null) {
                animationObjects = new ArrayList<>();
            }
            EffectKeyFrame focus = null;
            int fIndex = -1;
            for (int i = 1; i < animationObjects.size() - 1; i++) {
                EffectKeyFrame frame = animationObjects.get(i);
                if (Math.abs(time - Utils.floatToMillis(frame.getAtTime()) - effectInfo.getStart()) < 100) {
                    focus = frame;
                    fIndex = i;
                    break;
                }
            }
            // duration is the effect's span in seconds taken from its millisecond start and end,
            // and new frame times are clamped into [0, duration].
            float duration = Utils.intMillisToSeconds(effectInfo.getEnd() - effectInfo.getStart());
            float at = 0;
            if (focus == null) {
                at = Utils.intMillisToSeconds(time - effectInfo.getStart());
            } else {
                at = focus.getAtTime();
            }
            if (at <= 0) {
                at = 0;
            } else if (at >= duration) {
                at = duration;
            }
            EffectKeyFrame newFrame0 = new EffectKeyFrame(at);
            newFrame0.setParam(effectInfo);
            if (focus == null) {
                if (animationObjects.size() > 0 || !add) {
                    animationObjects.add(newFrame0);
                }
            } else if (add) {
                animationObjects.set(fIndex, newFrame0);
            } else {
                if (focus.getAtTime() < 0 || focus.getAtTime() > duration) {
                    return;
                }
                animationObjects.remove(fIndex);
            }
            // A single frame gets value copies at 0 and at duration only where it is not already
            // there. A lone frame exactly at 0 gets only an end copy, leaving two frames, which
            // the block below clears.
            if (animationObjects.size() == 1) {
                EffectKeyFrame newFrame1 = animationObjects.get(0);
                if (newFrame1.getAtTime() > 0) {
                    EffectKeyFrame newFrame = new EffectKeyFrame(0);
                    newFrame.resetValue(newFrame1);
                    animationObjects.add(newFrame);
                }
                if (newFrame1.getAtTime() < duration) {
                    EffectKeyFrame newFrame = new EffectKeyFrame(duration);
                    newFrame.resetValue(newFrame1);
                    animationObjects.add(newFrame);
                }
            }
            if (animationObjects.size() > 2) {
                CollectionsHelper.sortKeyFrames(animationObjects);
                if (animationObjects.size() >= 3) {
                    EffectKeyFrame frameStart = null;
                    EffectKeyFrame frameEnd = null;
                    if (focus != null) {
                        at = focus.getAtTime();
                    } else {
                        at = -1;
                    }
                    if (at > 0) {
                        EffectKeyFrame frame = animationObjects.get(1);
                        // Boundaries are full copies of the adjacent inner frame with only the
                        // time changed, so every parameter holds flat before the first real frame
                        // and after the last.
                        frameStart = frame.copy();
                        frameStart.setAtTime(0);
                    }
                    if (at < duration) {
                        EffectKeyFrame frame = animationObjects.get(animationObjects.size() - 2);
                        frameEnd = frame.copy();
                        frameEnd.setAtTime(duration);
                    }
                    if (frameStart != null) {
                        animationObjects.set(0, frameStart);
                    }
                    if (frameEnd != null) {
                        animationObjects.set(animationObjects.size() - 1, frameEnd);
                    }
                }
            } else {
                animationObjects.clear();
            }
            // clampKeyFrames receives the span from getEndTime minus getStartTime and runs even on
            // a cleared list, before the list is stored.
            EffectAdjustHelper.clampKeyFrames(animationObjects, effectInfo.getEndTime() - effectInfo.getStartTime());
            effectInfo.setKeyFrames(animationObjects);
        }
    }

    public void updateFilterEffects(List<EffectInfo> effects, boolean add) {
        //Filter
        float curr = Utils.intMillisToSeconds(listener.getCurrentPosition());
        //同步滤镜
        for (EffectInfo effectInfo : effects) {
            // Every effect gets a toggle, even when the playhead is outside it, because at is
            // clamped to an edge. For example, a playhead at 7 s and an effect at 5–6 s give 1 s.
            // effects must not be null.
            float at = curr - effectInfo.getStartTime();
            float duration = effectInfo.getEndTime() - effectInfo.getStartTime();//整个时间片段的时长
            if (at <= 0) {
                at = 0;
            } else if (at >= duration) {
                at = duration;
            }
            VisualFilterConfig filterConfig = effectInfo.getFilterConfig();
            // Effects without a filter config are skipped rather than given a key frame.
            if(filterConfig == null){
                continue;
            }
            FilterHelper.toggleKeyFrame(filterConfig, add, at, duration);
        }
    }

    /**
     * Same steps as refreshExtEffectKeyFrame, written with an early return. The frame parameters
     * come from the magnifier effect through setParam.
     */
    public void refreshMaginifierKeyFrame(MagnifierEffectInfo effectInfo, boolean add) {
        int time = listener.getCurrentPosition();
        if (effectInfo == null || effectInfo.getStart() > time || effectInfo.getEnd() < time) {
            return;
        }
        List<EffectKeyFrame> animationObjects = effectInfo.getKeyFrames();
        // A missing or empty list returns only for add. For add=false the code continues and
        // builds the first frame.
        if (animationObjects == null || animationObjects.size() <= 0) {
            if (add) { // 只有当前已有关键帧的情况下才需要对其修改
                return;
            }
        }

        if (animationObjects == null) {
            animationObjects = new ArrayList<>();
        }

        EffectKeyFrame focus = null;
        int fIndex = -1;
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            EffectKeyFrame frame = animationObjects.get(i);
            if (Math.abs(time - Utils.floatToMillis(frame.getAtTime()) - effectInfo.getStart()) < 100) {
                focus = frame;
                fIndex = i;
                break;
            }
        }

        float duration = Utils.intMillisToSeconds(effectInfo.getEnd() - effectInfo.getStart());
        float at = 0;
        if (focus == null) {
            at = Utils.intMillisToSeconds(time - effectInfo.getStart());
        } else {
            at = focus.getAtTime();
        }
        if (at <= 0) {
            at = 0;
        } else if (at >= duration) {
            at = duration;
        }
        EffectKeyFrame newFrame0 = new EffectKeyFrame(at);
        newFrame0.setParam(effectInfo);
        if (focus == null) {
            if (animationObjects.size() > 0 || !add) {
                animationObjects.add(newFrame0);
            }
        } else if (add) {
            animationObjects.set(fIndex, newFrame0);
        } else {
            if (focus.getAtTime() < 0 || focus.getAtTime() > duration) {
                return;
            }
            animationObjects.remove(fIndex);
        }

        // Boundary copies for a lone frame are added only where it is not already at 0 or at
        // duration. A frame at 0 therefore leaves two frames, which are cleared below.
        if (animationObjects.size() == 1) {
            EffectKeyFrame newFrame1 = animationObjects.get(0);
            if (newFrame1.getAtTime() > 0) {
                EffectKeyFrame newFrame = new EffectKeyFrame(0);
                newFrame.resetValue(newFrame1);
                animationObjects.add(newFrame);
            }
            if (newFrame1.getAtTime() < duration) {
                EffectKeyFrame newFrame = new EffectKeyFrame(duration);
                newFrame.resetValue(newFrame1);
                animationObjects.add(newFrame);
            }
        }

        if (animationObjects.size() > 2) {
            CollectionsHelper.sortKeyFrames(animationObjects);
            if (animationObjects.size() >= 3) {
                EffectKeyFrame frameStart = null;
                EffectKeyFrame frameEnd = null;
                if (focus != null) {
                    at = focus.getAtTime();
                } else {
                    at = -1;
                }
                // A rebuilt start boundary copies the first inner frame, and a rebuilt end
                // boundary copies the last inner frame.
                if (at > 0) {
                    EffectKeyFrame frame = animationObjects.get(1);
                    frameStart = frame.copy();
                    frameStart.setAtTime(0);
                }
                if (at < duration) {
                    EffectKeyFrame frame = animationObjects.get(animationObjects.size() - 2);
                    frameEnd = frame.copy();
                    frameEnd.setAtTime(duration);
                }
                if (frameStart != null) {
                    animationObjects.set(0, frameStart);
                }
                if (frameEnd != null) {
                    animationObjects.set(animationObjects.size() - 1, frameEnd);
                }
            }
        } else {
            animationObjects.clear();
        }
        // Clamped to the span from getEndTime minus getStartTime before being stored on the
        // effect.
        EffectAdjustHelper.clampKeyFrames(animationObjects, effectInfo.getEndTime() - effectInfo.getStartTime());
        effectInfo.setKeyFrames(animationObjects);
    }


    public void refreshMusicMixPoint(Music object, boolean add) {
        int time = listener.getCurrentPosition();
        // Music bounds are in seconds and converted with MiscUtils.s2ms before being compared with
        // the millisecond playhead.
        if (object == null || MiscUtils.s2ms(object.getTimelineStart()) > time || MiscUtils.s2ms(object.getTimelineEnd()) < time) {//不在当前时间戳范围内
            return;
        }
        // time becomes milliseconds into the music. It is floored at 0 but not clamped at the end.
        time -= MiscUtils.s2ms(object.getTimelineStart());
        if (time <= 0) {
            time = 0;
        }
        List<Music.MixFactorPoint> animationObjects = object.getMixFactorPoints();
        if (animationObjects != null && animationObjects.size() > 0) {
            Music.MixFactorPoint focus = null;
            int fIndex = 0;
            // Unlike key-frame lists, every point including the first and last is searched, within
            // 100 ms.
            for (Music.MixFactorPoint frame : animationObjects) {
                if (Math.abs(Utils.floatToMillis(frame.time) - time) < 100) {
                    focus = frame;
                    break;
                }
                // fIndex counts the points already passed, so after the break it is focus's index.
                fIndex++;
            }
            // add replaces a nearby point's factor and keeps its time, or appends a new point when
            // none is near. add=false removes the nearby point, or appends one when none is near,
            // which makes it a toggle.
            if (add) {
                if (focus != null) {
                    animationObjects.set(fIndex, new Music.MixFactorPoint(focus.time, object.getMixFactor()));
                } else {
                    animationObjects.add(new Music.MixFactorPoint(Utils.intMillisToSeconds(time), object.getMixFactor()));
                }
            } else {
                if (focus != null) {
                    animationObjects.remove(focus);
                } else {
                    animationObjects.add(new Music.MixFactorPoint(Utils.intMillisToSeconds(time), object.getMixFactor()));
                }
            }
        } else {
            // With no points, add does nothing and leaves null or the empty list. add=false starts
            // a list with a single point at the playhead.
            if (!add) {
                animationObjects = new ArrayList<>();
                animationObjects.add(new Music.MixFactorPoint(Utils.intMillisToSeconds(time), object.getMixFactor()));
            }
        }
        if (animationObjects != null && animationObjects.size() > 1) {
            // Points are ordered by time with Float.compare, so appended points end up in place,
            // and ties keep their order because the sort is stable.
            Collections.sort(animationObjects, (o1, o2) -> {
                if (o1 == null || o2 == null)
                    return 0;
                return Float.compare(o1.time, o2.time);
            });
        }
        // The list is always written back, possibly null when add found no points.
        object.setMixFactorPoints(animationObjects);
    }

    public void refreshSoundMixPoint(SoundInfo object, boolean add) {
        int time = listener.getCurrentPosition();
        if (object == null || object.getStart() > time || object.getEnd() < time) {//不在当前时间戳范围内
            return;
        }
        // Sound bounds are milliseconds. The relative time is clamped into [0, duration], and
        // floatToMillis is used because getDuration is a float in seconds.
        time -= object.getStart();
        if (time <= 0) {
            time = 0;
        } else if (time >= Utils.floatToMillis(object.getDuration())) {
            time = Utils.floatToMillis(object.getDuration());
        }
        List<Music.MixFactorPoint> animationObjects = object.getMixFactorPoints();
        // The search, add, remove and toggle rules are the same as for music mix points.
        if (animationObjects != null && animationObjects.size() > 0) {
            Music.MixFactorPoint focus = null;
            int fIndex = 0;
            for (Music.MixFactorPoint frame : animationObjects) {
                if (Math.abs(Utils.floatToMillis(frame.time) - time) < 100) {
                    focus = frame;
                    break;
                }
                fIndex++;
            }
            if (add) {
                if (focus != null) {
                    animationObjects.set(fIndex, new Music.MixFactorPoint(focus.time, object.getMixFactor()));
                } else {
                    animationObjects.add(new Music.MixFactorPoint(Utils.intMillisToSeconds(time), object.getMixFactor()));
                }
            } else {
                if (focus != null) {
                    animationObjects.remove(focus);
                } else {
                    animationObjects.add(new Music.MixFactorPoint(Utils.intMillisToSeconds(time), object.getMixFactor()));
                }
            }
        } else {
            if (!add) {
                animationObjects = new ArrayList<>();
                animationObjects.add(new Music.MixFactorPoint(Utils.intMillisToSeconds(time), object.getMixFactor()));
            }
        }
        // Sorted by time so a newly appended point sits in the right place.
        if (animationObjects != null && animationObjects.size() > 1) {
            Collections.sort(animationObjects, (o1, o2) -> {
                if (o1 == null || o2 == null)
                    return 0;
                return Float.compare(o1.time, o2.time);
            });
        }
        object.setMixFactorPoints(animationObjects);
    }

    public void refreshCollageBlurKeyFrame(CollageInfo object, BlurKeyframe blurKeyframe) {
        int time = listener.getCurrentPosition();
        if (object == null || object.getStart() > time || object.getEnd() < time) {//不在当前时间戳范围内
            return;
        }
        MediaObject mediaObject = object.getMediaObject();
        // Loads the collage media's angle and rect, then records the blur frame with add=true.
        // Media without frames yet stays unchanged.
        loadShowState(mediaObject);
        updateMediaKeyFrameByTimeline(mediaObject, null, blurKeyframe, true, false);
    }


    public void refreshCollageKeyFrame(CollageInfo object, MaskObject.KeyFrame maskObject, boolean add) {
        // Delegates with filter sync enabled, so an edit also toggles filter key frames at the
        // playhead.
        refreshCollageKeyFrameFull(object, maskObject, add, false);
    }

    /**
     * @param ignoreFilter 为true时不同步滤镜，删除时也不移除当前关键帧
     */
    public void refreshCollageKeyFrameFull(CollageInfo object, MaskObject.KeyFrame maskObject, boolean add, boolean ignoreFilter) {
        int time = listener.getCurrentPosition();
        if (object == null || object.getStart() > time || object.getEnd() < time) {//不在当前时间戳范围内
            return;
        }
        MediaObject mediaObject = object.getMediaObject();
        loadShowState(mediaObject);
        // A morph import discards the existing animation once and clears its flag. With add=true
        // the following update then finds no frames and adds nothing.
        if (object.isImportMorph()) {
            object.setImportMorph(false);
            object.getMediaObject().setAnimationList(null);
        }
        updateMediaKeyFrameByTimeline(mediaObject, maskObject, null, add, ignoreFilter);
    }

    public void refreshCollageKeyFrame(CollageInfo object, boolean add) {
        // Convenience overload without a mask frame.
        refreshCollageKeyFrame(object, null, add);
    }

    public void refreshStickerKeyFrame(StickerInfo keyframe, boolean add) {
        int time = listener.getCurrentPosition();
        if (keyframe == null || keyframe.getStart() > time || keyframe.getEnd() < time) {//不在当前时间戳范围内
            return;
        }
        List<CaptionLiteObject> list = keyframe.getList();
        // Each caption part of the sticker gets the same edit, each with its own show rect but the
        // sticker's shared angle and alpha.
        for (CaptionLiteObject captionLiteObject : list) {
            RectF showRectF = captionLiteObject.getShowRectF();
            // An empty part rect is replaced with the full frame and stored, so showRect never
            // holds a zero-area rect.
            if (showRectF.isEmpty()) {
                showRectF = new RectF(0, 0, 1, 1);
                captionLiteObject.setShowRectF(showRectF);
            }
            showRect.set(showRectF);
            showAngle = (int) keyframe.getRotateAngle();
            List<AnimationObject> animationObjects = captionLiteObject.getAnimationList();
            // This is a return, not a continue, so on an add a part without frames also stops
            // processing of every later part.
            if ((animationObjects == null || animationObjects.isEmpty()) && add) {
                return;
            }
            if (animationObjects == null) {
                animationObjects = new ArrayList<>();
            }
            AnimationObject focus = null;
            int fIndex = -1;
            // Only inner frames are matched, within 100 ms of the playhead measured from the
            // sticker start.
            for (int i = 1; i < animationObjects.size() - 1; i++) {
                AnimationObject frame = animationObjects.get(i);
                if (Math.abs(time - Utils.floatToMillis(frame.getAtTime()) - keyframe.getStart()) < 100) {
                    focus = frame;
                    fIndex = i;
                    break;
                }
            }
            // The new frame takes showRect, the negated angle and the sticker's alpha. Its time is
            // the focus time, or the clamped playhead offset.
            AnimationObject newFrame0 = createStickerKeyFrame(keyframe, focus, time);
            if (focus == null) {
                if (!animationObjects.isEmpty() || !add) {
                    animationObjects.add(newFrame0);
                }
            } else if (add) {
                animationObjects.set(fIndex, newFrame0);
            } else {
                // Removal is refused for frame times outside [0, duration], and that return also
                // skips later parts.
                if (focus.getAtTime() < 0 || focus.getAtTime() > Utils.intMillisToSeconds(keyframe.getDuration())) {
                    return;
                }
                animationObjects.remove(fIndex);
            }
            // The first frame on an empty list also gets boundary frames at 0 and at end minus
            // start, carrying the same rect, angle and alpha.
            if (animationObjects.size() == 1) {//确保有起始和结束的点
                AnimationObject keyframe0 = new AnimationObject(0);
                keyframe0.setRectPosition(showRect);
                keyframe0.setRotate(-showAngle);
                keyframe0.setAlpha(keyframe.getAlpha());
                AnimationObject keyframe1 = new AnimationObject(Utils.intMillisToSeconds(keyframe.getEnd() - keyframe.getStart()));
                keyframe1.setRectPosition(showRect);
                keyframe1.setRotate(-showAngle);
                keyframe1.setAlpha(keyframe.getAlpha());

                animationObjects.add(keyframe0);
                animationObjects.add(keyframe1);
            }

            if (animationObjects.size() > 2) {//排序
                Collections.sort(animationObjects, BY_AT_TIME);
                if (animationObjects.size() >= 3) {
                    AnimationObject frameStart = null;
                    AnimationObject frameEnd = null;
                    float at = -1;
                    if (focus != null) {
                        at = focus.getAtTime();
                    }
                    // A rebuilt start boundary copies rect, rotation and alpha from the first
                    // inner frame. It is rebuilt only when an existing frame was edited.
                    if (at > 0) {
                        AnimationObject old = animationObjects.get(1);
                        frameStart = new AnimationObject(0);
                        frameStart.setRectPosition(old.getRectPosition());
                        frameStart.setRotate(old.getRotate());
                        frameStart.setAlpha(old.getAlpha());
                    }
                    // A rebuilt end boundary copies the last inner frame. It is rebuilt for every
                    // insertion, where at is -1, and for edits before the duration.
                    if (at < Utils.intMillisToSeconds(keyframe.getDuration())) {
                        AnimationObject old = animationObjects.get(animationObjects.size() - 2);
                        frameEnd = new AnimationObject(Utils.intMillisToSeconds(keyframe.getDuration()));
                        frameEnd.setRectPosition(old.getRectPosition());
                        frameEnd.setRotate(old.getRotate());
                        frameEnd.setAlpha(old.getAlpha());
                    }
                    if (frameStart != null) {
                        animationObjects.set(0, frameStart);
                    }
                    if (frameEnd != null) {
                        animationObjects.set(animationObjects.size() - 1, frameEnd);
                    }
                }
                //相邻关键帧角度差不超过180度
                int old = 0;
                // Uses the same 360-degree unwrap as the other lists, so each sticker rotation is
                // within 180 of the one before.
                for (int i = 0; i < animationObjects.size(); i++) {
                    AnimationObject frame = animationObjects.get(i);
                    int rotate = (int) frame.getRotate();
                    if (rotate - old > 180) {
                        rotate -= 360;
                        frame.setRotate(rotate);
                    } else if (rotate - old < -180) {
                        rotate += 360;
                        frame.setRotate(rotate);
                    }
                    old = rotate;
                }
            } else {
                animationObjects.clear();
            }
            captionLiteObject.setAnimationList(animationObjects);
            // Audio on a part gets the part's timeline range and the same add flag on its mix
            // points. The sticker keeps the points of the last music processed.
            List<Music> audioList = captionLiteObject.getAudioList();
            if (audioList == null || audioList.isEmpty()) {
                continue;
            }
            for (Music music : audioList) {
                music.setTimelineRange(captionLiteObject.getTimelineStart(), captionLiteObject.getTimelineEnd());
                refreshMusicMixPoint(music, add);
                keyframe.setPoints(music.getMixFactorPoints());
            }
        }
    }

    /**
     * 将更新信息更新到时间线控件中
     * @param mediaObject 要同步的时间线子控件对象
     * @param maskKeyFrame 要同步的mask信息
     * @param blurKeyframe 要同步的blur信息
     * @param add 是否将该帧增加到关键帧
     * @param ignoreFilter 是否忽略滤镜特效同步到时间线
     */
    public void updateMediaKeyFrameByTimeline(MediaObject mediaObject, MaskObject.KeyFrame maskKeyFrame, BlurKeyframe blurKeyframe, boolean add, boolean ignoreFilter){
        // Works like updateMediaKeyFrameAt, but times come from the media's timeline from and to,
        // in seconds. When a change is made other than replacing an existing frame, the media is
        // pushed to the editor video.
        int time = listener.getCurrentPosition();//当前时间戳
        List<AnimationGroup> animationList = mediaObject.getAnimGroupList();
        List<AnimationObject> animationObjects = null;
        if (animationList != null && animationList.size() > 0) {
            AnimationGroup animationGroup = animationList.get(0);
            animationObjects = animationGroup.getAnimationObjectList();
        }
        // An add on media without frames updates the static mask instead, when a mask frame is
        // given. Feather, edges, points and invert are always applied, and angle, centre, size and
        // corner radius only when the frame's atTime is anything but -1.
        if ((animationObjects == null || animationObjects.size() <= 0) && add) {
            if(maskKeyFrame != null){
                MaskObject maskObject = mediaObject.getMaskObject();
                if(maskObject!= null){
                    maskObject.setFeather(maskKeyFrame.getFeather())
                            .setEdgeSize(maskKeyFrame.getEdgeSize())
                            .setEdgeColor(maskKeyFrame.getEdgeColor())
                            .setPointFList(maskKeyFrame.getPointFList())
                            .setInvert(maskKeyFrame.isInvert());
                    if(maskKeyFrame.getAtTime()!=-1){
                        maskObject.setFeather(maskKeyFrame.getFeather())
                                .setInvert(maskKeyFrame.isInvert())
                                .setAngle(maskKeyFrame.getAngle())
                                .setCenter(maskKeyFrame.getCenter())
                                .setSize(maskKeyFrame.getSize())
                                .setEdgeSize(maskKeyFrame.getEdgeSize())
                                .setEdgeColor(maskKeyFrame.getEdgeColor())
                                .setPointFList(maskKeyFrame.getPointFList())
                                .setCornerRadius(maskKeyFrame.getCornerRadius());
                    }
                    mediaObject.setMaskObject(maskObject, false);
                }
            }
            return;
        }
        if(animationObjects == null){
            animationObjects = new ArrayList<>();
        }
        AnimationObject focus = null;
        int fIndex = -1;
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            AnimationObject frame = animationObjects.get(i);
            // Frames are matched within 100 ms, comparing milliseconds after subtracting the
            // media's timeline start.
            if (Math.abs(time - Utils.floatToMillis(frame.getAtTime()) - Utils.floatToMillis(mediaObject.getTimelineFrom())) < 100) {
                focus = frame;
                fIndex = i;
                break;
            }
        }

        float at = 0;
        if (focus == null) {
            at = Utils.intMillisToSeconds(time - Utils.floatToMillis(mediaObject.getTimelineFrom()));
        } else {
            at = focus.getAtTime();
        }
        // Clamped into [0.01, duration - 0.01] so a new frame stays strictly between the boundary
        // frames.
        if (at <= 0) {
            at = 0.01f;
        } else if (at >= mediaObject.getDuration()) {
            at = mediaObject.getDuration() - 0.01f;
        }
        AnimationObject newFrame0 = new AnimationObject(at);//修改旧的
        if (mediaObject.isShowByRectF()) {
            newFrame0.setRectPosition(showRect);//修改为当前值
        } else {
            PointF lt = new PointF();
            lt.set(mediaObject.getLt());
            PointF rt = new PointF();
            rt.set(mediaObject.getRt());
            PointF lb = new PointF();
            lb.set(mediaObject.getLb());
            PointF rb = new PointF();
            rb.set(mediaObject.getRb());
            newFrame0.setShowPointFs(lt, rt, lb, rb);
        }
        newFrame0.setRotate(showAngle);//修改为当前值
        // A new frame carries the given mask and blur data. When replacing, a null mask or one
        // with atTime -1 keeps the old frame's mask, and a null blur keeps the old blur.
        newFrame0.setKeyFrame(maskKeyFrame);
        newFrame0.setBlurKeyframe(blurKeyframe);
        newFrame0.setAlpha(mediaObject.getAlpha());//修改为当前值
        if (focus == null) {
            if (animationObjects.size() > 0 || !add) {
                animationObjects.add(newFrame0);
            }
        } else if (add) {
            if(maskKeyFrame== null || maskKeyFrame.getAtTime() == -1){
                newFrame0.setKeyFrame(focus.getKeyFrame());
            }
            if(blurKeyframe == null){
                newFrame0.setBlurKeyframe(focus.getBlurKeyframe());
            }
            animationObjects.set(fIndex, newFrame0);
        } else {
            // Removal is refused at or outside the boundaries. With ignoreFilter the frame is
            // kept, but boundaries are still rebuilt below.
            if (focus.getAtTime() <= 0 || focus.getAtTime() >= mediaObject.getDuration()) {
                return;
            }
            if(!ignoreFilter){
                animationObjects.remove(fIndex);
            }
        }
        // The first frame also gets boundaries at 0 and at timelineTo minus timelineFrom, taking
        // position, angle and alpha from the media's current state.
        if (animationObjects.size() == 1) {//确保有起始和结束的点
            AnimationObject keyframe0 = new AnimationObject(0);
            if (mediaObject.isShowByRectF()) {
                keyframe0.setRectPosition(showRect);
            } else {
                PointF lt = new PointF();
                lt.set(mediaObject.getLt());
                PointF rt = new PointF();
                rt.set(mediaObject.getRt());
                PointF lb = new PointF();
                lb.set(mediaObject.getLb());
                PointF rb = new PointF();
                rb.set(mediaObject.getRb());
                keyframe0.setShowPointFs(lt, rt, lb, rb);
            }
            keyframe0.setRotate(showAngle);
            keyframe0.setAlpha(mediaObject.getAlpha());
            AnimationObject keyframe1 = new AnimationObject(mediaObject.getTimelineTo() - mediaObject.getTimelineFrom());
            if (mediaObject.isShowByRectF()) {
                keyframe1.setRectPosition(showRect);
            } else {
                PointF lt = new PointF();
                lt.set(mediaObject.getLt());
                PointF rt = new PointF();
                rt.set(mediaObject.getRt());
                PointF lb = new PointF();
                lb.set(mediaObject.getLb());
                PointF rb = new PointF();
                rb.set(mediaObject.getRb());
                keyframe1.setShowPointFs(lt, rt, lb, rb);
            }
            keyframe1.setRotate(showAngle);
            keyframe1.setAlpha(mediaObject.getAlpha());
            animationObjects.add(keyframe0);
            animationObjects.add(keyframe1);
        }
        if (animationObjects.size() > 2) {//排序
            Collections.sort(animationObjects, BY_AT_TIME);
            if (animationObjects.size() >= 3) {
                AnimationObject frameStart = null;
                AnimationObject frameEnd = null;
                if (focus != null) {
                    at = focus.getAtTime();
                } else {
                    at = -1;
                }
                // A start boundary is rebuilt only when editing an existing frame. It copies the
                // first inner frame's position, rotation and alpha.
                if (at > 0) {
                    AnimationObject old = animationObjects.get(1);
                    frameStart = new AnimationObject(0);
                    if (mediaObject.isShowByRectF()) {
                        frameStart.setRectPosition(old.getRectPosition());
                    } else {
                        // Corners missing on the copied frame fall back to fixed default points.
                        PointF lt = new PointF(1, 0);
                        if (old.getLt() != null) {
                            lt.set(old.getLt());
                        }
                        PointF rt = new PointF(1, 0);
                        if (old.getRt() != null) {
                            rt.set(old.getRt());
                        }
                        PointF lb = new PointF(0, 1);
                        if (old.getLb() != null) {
                            lb.set(old.getLb());
                        }
                        PointF rb = new PointF(1, 1);
                        if (old.getRb() != null) {
                            rb.set(old.getRb());
                        }
                        frameStart.setShowPointFs(lt, rt, lb, rb);
                    }
                    frameStart.setRotate(animationObjects.get(1).getRotate());
                    frameStart.setAlpha(animationObjects.get(1).getAlpha());
                }
                float duration = mediaObject.getDuration();
                // The end boundary is placed at getDuration and copies the last inner frame, whose
                // rotation and alpha are read again from the list.
                if (at < duration) {
                    frameEnd = new AnimationObject(duration);
                    AnimationObject old = animationObjects.get(animationObjects.size() - 2);
                    if (mediaObject.isShowByRectF()) {
                        frameEnd.setRectPosition(old.getRectPosition());
                    } else {
                        PointF lt = new PointF();
                        if (old.getLt() != null) {
                            lt.set(old.getLt());
                        }
                        PointF rt = new PointF(1, 0);
                        if (old.getRt() != null) {
                            rt.set(old.getRt());
                        }
                        PointF lb = new PointF(0, 1);
                        if (old.getLb() != null) {
                            lb.set(old.getLb());
                        }
                        PointF rb = new PointF(1, 1);
                        if (old.getRb() != null) {
                            rb.set(old.getRb());
                        }
                        frameEnd.setShowPointFs(lt, rt, lb, rb);
                    }
                    frameEnd.setRotate(animationObjects.get(animationObjects.size() - 2).getRotate());
                    frameEnd.setAlpha(animationObjects.get(animationObjects.size() - 2).getAlpha());
                }
                if (frameStart != null) {
                    animationObjects.set(0, frameStart);
                }
                if (frameEnd != null) {
                    animationObjects.set(animationObjects.size() - 1, frameEnd);
                }

            }
        } else {
            animationObjects.clear();
        }
        //补齐缺失的位置信息
        if(animationObjects.size()>0){
            // Checked after sorting. Rect-based frames without a rect get the full frame.
            // Corner-based frames are judged by rt alone and receive all four unit-square corners.
            for (AnimationObject keyFrame : animationObjects) {
                if (mediaObject.isShowByRectF()) {
                    if(keyFrame.getRectPosition()==null){
                        keyFrame.setRectPosition(new RectF(0,0,1,1));
                    }
                } else {
                    if (keyFrame.getRt() == null){
                        keyFrame.setShowPointFs(new PointF(0,0),new PointF(1,0),new PointF(0,1),new PointF(1,1));
                    }
                }
            }
        }
        mediaObject.setAnimationList(animationObjects);
        // When there is real animation, mask frames are rebuilt from the inner frames. A frame
        // without mask data gets a snapshot of the media's current mask at its time, stored on the
        // frame so later calls reuse it.
        if(animationObjects.size()>2){
            MaskObject maskObject = mediaObject.getMaskObject();
            if(maskObject!= null){
                List<MaskObject.KeyFrame> keyFrames = new ArrayList<>();
                for(int i=1;i<animationObjects.size()-1;i++){
                    AnimationObject frame = animationObjects.get(i);
                    MaskObject.KeyFrame keyFrame = frame.getKeyFrame();
                    if(keyFrame == null){
                        keyFrame = new MaskObject.KeyFrame();
                        keyFrame.setAtTime(frame.getAtTime());
                        keyFrame.setSize(maskObject.getSize());
                        keyFrame.setAngle(maskObject.getAngle());
                        keyFrame.setFeather(maskObject.getFeather());
                        keyFrame.setPointFList(maskObject.getPointFList());
                        keyFrame.setCenter(maskObject.getCenter());
                        keyFrame.setCornerRadius(maskObject.getCornerRadius());
                        keyFrame.setDisf(maskObject.getDisf());
                        keyFrame.setEdgeColor(maskObject.getEdgeColor());
                        keyFrame.setEdgeSize(maskObject.getEdgeSize());
                        keyFrame.setName(maskObject.getName());
                        keyFrame.setInvert(maskObject.isInvert());
                        frame.setKeyFrame(keyFrame);
                    }
                    // When an existing frame was edited with a mask frame given, any mask frame
                    // within 100 ms of the focus's mask time takes the new invert and feather.
                    if(focus!=null&&maskKeyFrame!=null){
                        MaskObject.KeyFrame keyFrame01 = focus.getKeyFrame();
                        if(keyFrame01 != null){
                            if(Math.abs(Utils.floatToMillis(keyFrame01.getAtTime()-keyFrame.getAtTime()))<100){
                                keyFrame.setInvert(maskKeyFrame.isInvert())//嵌套修改
                                        .setFeather(maskKeyFrame.getFeather());
                            }
                        }
                    }

                    keyFrames.add(keyFrame);
                }
                // The mask list is bracketed by copies of its first and last entries at 0 and at
                // the media's duration, matching the animation boundaries.
                if(keyFrames.size()!=0) {
                    MaskObject.KeyFrame keyFrame = keyFrames.get(0).copy();
                    keyFrame.setAtTime(0);
                    keyFrames.add(0,keyFrame);

                    keyFrame = keyFrames.get(keyFrames.size()-1).copy();
                    keyFrame.setAtTime(mediaObject.getDuration());
                    keyFrames.add(keyFrame);


                    maskObject.setFrameList(keyFrames);
                }
                mediaObject.setMaskObject(maskObject);
            }
            // Blur frames come only from inner frames that carry blur data, and each is given the
            // config's blur type. The list is bracketed the same way as mask frames.
            VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
            if(blurConfig!=null){
                List<BlurKeyframe> keyFrames = new ArrayList<>();
                for(int i=1;i<animationObjects.size()-1;i++){
                    AnimationObject frame = animationObjects.get(i);
                    BlurKeyframe keyFrame = frame.getBlurKeyframe();
                    if(keyFrame!=null){
                        keyFrame.setBlurType(blurConfig.getBlurType());
                        keyFrames.add(keyFrame);
                    }
                }
                if(keyFrames.size()!=0) {
                    BlurKeyframe keyFrame = keyFrames.get(0).copy();
                    keyFrame.setAtTime(0);
                    keyFrames.add(0,keyFrame);

                    keyFrame = keyFrames.get(keyFrames.size()-1).copy();
                    keyFrame.setAtTime(mediaObject.getDuration());
                    keyFrames.add(keyFrame);

                    blurConfig.setFrameList(keyFrames);
                }
                mediaObject.setBlurConfig(blurConfig);

            }
        }else{
            // Without animation, the mask and blur frame lists are set to null, so both fall back
            // to their static values.
            MaskObject maskObject = mediaObject.getMaskObject();
            if(maskObject!=null){
                maskObject.setFrameList(null);
                mediaObject.setMaskObject(maskObject);
            }
            VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
            if(blurConfig!=null){
                blurConfig.setFrameList(null);
            }
        }
        // Filters are toggled at the playhead using the media's timeline from and to, converted to
        // milliseconds.
        if(!ignoreFilter){
            int start = Utils.floatToMillis(mediaObject.getTimelineFrom());
            int end = Utils.floatToMillis(mediaObject.getTimelineTo());
            applyFilterRange(mediaObject, time, start, end, add);
        }

        // Replacing an existing frame returns here. Every other change is pushed to the editor
        // video through updatePIPMediaObject.
        if(focus!=null && add){
            return;
        }
        listener.getEditorVideo().updatePIPMediaObject(mediaObject);
    }

    public void refreshMediaKeyFrame(MediaObject mediaObject, MaskObject.KeyFrame maskKeyFrame, int[] range, boolean add, boolean ignoreFilter) {
        int time = listener.getCurrentPosition();
        // range holds the media's start and end on the timeline in milliseconds, and range[0] is
        // the base for frame times.
        if (mediaObject == null || range[0] > time || range[1] < time) {//不在当前时间戳范围内
            return;
        }

        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        // As with collages, a morph import drops the animation once and clears its flag.
        if (videoOb != null && videoOb.isImportMorph()) {
            videoOb.setImportMorph(false);
            mediaObject.setAnimationList(null);
        }
        showAngle = mediaObject.getShowAngle();
        if (mediaObject.isShowByRectF()) {
            RectF rectF = mediaObject.getShowRectF();
            // Rect-based media with an empty show rect is skipped rather than reset, unlike
            // loadShowState.
            if (rectF.isEmpty()) {
                return;
            }
            showRect.set(rectF);
        }
        updateMediaKeyFrameAt(mediaObject, maskKeyFrame, null, range, add, ignoreFilter);
        mediaObject.refresh();
    }

    public void refreshMediaKeyFrame(MediaObject mediaObject, int[] range, boolean add) {
        // Convenience overload with no mask frame and filter sync enabled.
        refreshMediaKeyFrame(mediaObject, null, range, add, false);
    }

    public void refreshWordKeyFrame(WordBaseExt object, boolean add) {
        int time = listener.getCurrentPosition();
        if (object == null || object.getStart() > time || object.getEnd() < time) {//不在当前时间戳范围内
            return;
        }
        // An empty word rect is replaced with the full frame and stored, so frames never capture a
        // zero-area rect.
        RectF rectF = object.getShowRectF();
        if (rectF.isEmpty()) {
            rectF = new RectF(0, 0, 1, 1);
            object.setShowRectF(rectF);
        }
        showRect.set(rectF);
        // showAngle is the negated caption angle, and frames store -showAngle, so each frame holds
        // the caption's own angle.
        showAngle = (int) -object.getAngle();
        List<AnimationObject> animationObjects = null;
        boolean isWordPagCaptionInfoExt = object instanceof WordPagCaptionInfoExt;
        if (isWordPagCaptionInfoExt) {
            animationObjects = ((WordPagCaptionInfoExt) object).getPagCaption().getKeyFrameAnimateList();
        } else {
            animationObjects = object.getCaption().getKeyFrameAnimateList();
        }
        if ((animationObjects == null || animationObjects.isEmpty()) && add) {
            return;
        }
        if (animationObjects == null) {
            animationObjects = new ArrayList<>();
        }
        AnimationObject focus = null;
        int fIndex = -1;
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            AnimationObject frame = animationObjects.get(i);
            if (Math.abs(time - Utils.floatToMillis(frame.getAtTime()) - object.getStart()) < 100) {
                focus = frame;
                fIndex = i;
                break;
            }
        }
        float at = 0;
        if (focus == null) {
            at = Utils.intMillisToSeconds(time - object.getStart());
        } else {
            at = focus.getAtTime();
        }
        if (at <= 0) {
            at = 0;
        } else if (at >= Utils.intMillisToSeconds(object.getDuration())) {
            at = Utils.intMillisToSeconds(object.getDuration());
        }
        AnimationObject newFrame0 = new AnimationObject(at);//修改旧的
        newFrame0.setRectPosition(showRect);//修改为当前值
        newFrame0.setRotate(-showAngle);//修改为当前值
        // Scale comes from the caption and alpha from the caption item, and both are stored on
        // every new and boundary frame.
        newFrame0.setScale(object.getCaption().getScale());
        newFrame0.setAlpha(object.getCaptionItem().getAlpha());

        if (focus == null) {
            if (animationObjects.size() > 0 || !add) {
                animationObjects.add(newFrame0);
            }
        } else if (add) {
            animationObjects.set(fIndex, newFrame0);
        } else {
            // Removal is refused for frames outside [0, duration], and the list is not saved.
            if (focus.getAtTime() < 0 || focus.getAtTime() > Utils.intMillisToSeconds(object.getDuration())) {
                return;
            }
            animationObjects.remove(fIndex);
        }

        // The first frame on an empty list also gets boundaries at 0 and at end minus start, with
        // the same rect, angle, scale and alpha.
        if (animationObjects.size() == 1) {//确保有起始和结束的点
            AnimationObject keyframe0 = new AnimationObject(0);
            keyframe0.setRectPosition(showRect);
            keyframe0.setRotate(-showAngle);
            keyframe0.setScale(object.getCaption().getScale());
            keyframe0.setAlpha(object.getCaptionItem().getAlpha());

            AnimationObject keyframe1 = new AnimationObject(Utils.intMillisToSeconds(object.getEnd() - object.getStart()));
            keyframe1.setRectPosition(showRect);
            keyframe1.setRotate(-showAngle);
            keyframe1.setScale(object.getCaption().getScale());
            keyframe1.setAlpha(object.getCaptionItem().getAlpha());

            animationObjects.add(keyframe0);
            animationObjects.add(keyframe1);
        }
        if (animationObjects.size() > 2) {//排序
            Collections.sort(animationObjects, BY_AT_TIME);
            if (animationObjects.size() >= 3) {
                AnimationObject frameStart = null;
                AnimationObject frameEnd = null;
                if (focus != null) {
                    at = focus.getAtTime();
                } else {
                    at = -1;
                }
                if (at > 0) {
                    frameStart = new AnimationObject(0);
                    frameStart.setRectPosition(animationObjects.get(1).getRectPosition());
                    frameStart.setRotate(animationObjects.get(1).getRotate());
                    frameStart.setScale(animationObjects.get(1).getScale());
                    frameStart.setAlpha(animationObjects.get(1).getAlpha());
                }
                // The end boundary is delegated to createEndKeyFrame, which returns null when the
                // edited frame already sits at the duration.
                frameEnd = createEndKeyFrame(object, at, animationObjects);
                if (frameStart != null) {
                    animationObjects.set(0, frameStart);
                }
                if (frameEnd != null) {
                    animationObjects.set(animationObjects.size() - 1, frameEnd);
                }

            }
            int old = 0;
            // Uses the same 360-degree unwrap as the other lists, so interpolation between
            // adjacent caption frames turns by at most 180.
            for (int i = 0; i < animationObjects.size(); i++) {
                AnimationObject keyframe = animationObjects.get(i);
                int rotate = (int) keyframe.getRotate();

                if (rotate - old > 180) {
                    rotate -= 360;
                    animationObjects.get(i).setRotate(rotate);
                } else if (rotate - old < -180) {
                    rotate += 360;
                    animationObjects.get(i).setRotate(rotate);
                }

                old = rotate;
            }
        } else {
            animationObjects.clear();
        }
        // The result is stored where it was read from, either the PAG caption or the base caption.
        if (isWordPagCaptionInfoExt) {
            ((WordPagCaptionInfoExt) object).getPagCaption().setKeyAnimate(animationObjects);
        } else {
            object.getCaption().setKeyAnimate(animationObjects);
        }
    }

    /**
     * Same edit as updateMediaKeyFrameByTimeline, but with rng[0] and rng[1] in timeline
     * milliseconds as bounds. Replacing with a blur whose atTime is -1 keeps the old blur.
     * Boundaries take the media's current alpha. The mask is applied without refresh. There is no
     * editor update.
     */
    public final void updateMediaKeyFrameAt(MediaObject mediaObject, MaskObject.KeyFrame maskKeyFrame, BlurKeyframe blurKeyframe, int[] rng, boolean add, boolean ignoreFilter) {
        int time = listener.getCurrentPosition();
        List<AnimationGroup> animationList = mediaObject.getAnimGroupList();
        List<AnimationObject> animationObjects = null;
        if (animationList != null && animationList.size() > 0) {
            AnimationGroup animationGroup = animationList.get(0);
            animationObjects = animationGroup.getAnimationObjectList();
        }
        if ((animationObjects == null || animationObjects.size() <= 0) && add) {
            if(maskKeyFrame != null){
                MaskObject maskObject = mediaObject.getMaskObject();
                if(maskObject!= null){
                    maskObject.setFeather(maskKeyFrame.getFeather())
                            .setEdgeSize(maskKeyFrame.getEdgeSize())
                            .setEdgeColor(maskKeyFrame.getEdgeColor())
                            .setPointFList(maskKeyFrame.getPointFList())
                            .setInvert(maskKeyFrame.isInvert());
                    if(maskKeyFrame.getAtTime()!=-1){
                        maskObject.setFeather(maskKeyFrame.getFeather())
                                .setEdgeSize(maskKeyFrame.getEdgeSize())
                                .setEdgeColor(maskKeyFrame.getEdgeColor())
                                .setPointFList(maskKeyFrame.getPointFList())
                                .setInvert(maskKeyFrame.isInvert())

                                .setAngle(maskKeyFrame.getAngle())
                                .setCenter(maskKeyFrame.getCenter())
                                .setSize(maskKeyFrame.getSize())

                                .setCornerRadius(maskKeyFrame.getCornerRadius());
                    }
                    mediaObject.setMaskObject(maskObject,false);
                }
            }
            return;
        }
        if(animationObjects == null){
            animationObjects = new ArrayList<>();
        }
        AnimationObject focus = null;
        int fIndex = -1;
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            AnimationObject frame = animationObjects.get(i);
            // Frames are matched within 100 ms of the playhead, measured from rng[0].
            if (Math.abs(time - Utils.floatToMillis(frame.getAtTime()) - rng[0]) < 100) {
                focus = frame;
                fIndex = i;
                break;
            }
        }

        float at = 0;
        if (focus == null) {
            at = Utils.intMillisToSeconds(time - rng[0]);
        } else {
            at = focus.getAtTime();
        }
        // Clamped into [0.01, duration - 0.01] so the new frame stays strictly inside the boundary
        // frames.
        if (at <= 0) {
            at = 0.01f;
        } else if (at >= mediaObject.getDuration()) {
            at = mediaObject.getDuration() - 0.01f;
        }
        AnimationObject newFrame0 = new AnimationObject(at);//修改旧的
        if (mediaObject.isShowByRectF()) {
            newFrame0.setRectPosition(showRect);//修改为当前值
        } else {
            PointF lt = new PointF();
            lt.set(mediaObject.getLt());
            PointF rt = new PointF();
            rt.set(mediaObject.getRt());
            PointF lb = new PointF();
            lb.set(mediaObject.getLb());
            PointF rb = new PointF();
            rb.set(mediaObject.getRb());
            newFrame0.setShowPointFs(lt, rt, lb, rb);
        }
        newFrame0.setRotate(showAngle);//修改为当前值
        newFrame0.setKeyFrame(maskKeyFrame);
        newFrame0.setBlurKeyframe(blurKeyframe);
        newFrame0.setAlpha(mediaObject.getAlpha());//修改为当前值
        if (focus == null) {
            if (animationObjects.size() > 0 || !add) {
                animationObjects.add(newFrame0);
            }
        } else if (add) {
            if(maskKeyFrame== null || maskKeyFrame.getAtTime() == -1){
                newFrame0.setKeyFrame(focus.getKeyFrame());
            }
            // Replacing keeps the old blur when the new blur is null or has atTime -1, and the
            // same rule applies to the mask.
            if(blurKeyframe == null || blurKeyframe.getAtTime() == -1){
                newFrame0.setBlurKeyframe(focus.getBlurKeyframe());
            }
            animationObjects.set(fIndex, newFrame0);
        } else {
            // Frames at or outside the boundaries cannot be removed. With ignoreFilter the frame
            // is kept, but boundaries are still rebuilt.
            if (focus.getAtTime() <= 0 || focus.getAtTime() >= mediaObject.getDuration()) {
                return;
            }
            if(!ignoreFilter){
                animationObjects.remove(fIndex);
            }
        }
        // The first frame also gets boundaries at 0 and at the range length in seconds, taking
        // position, angle and alpha from the media.
        if (animationObjects.size() == 1) {//确保有起始和结束的点
            AnimationObject keyframe0 = new AnimationObject(0);
            if (mediaObject.isShowByRectF()) {
                keyframe0.setRectPosition(showRect);
            } else {
                PointF lt = new PointF();
                lt.set(mediaObject.getLt());
                PointF rt = new PointF();
                rt.set(mediaObject.getRt());
                PointF lb = new PointF();
                lb.set(mediaObject.getLb());
                PointF rb = new PointF();
                rb.set(mediaObject.getRb());
                keyframe0.setShowPointFs(lt, rt, lb, rb);
            }
            keyframe0.setRotate(showAngle);
            keyframe0.setAlpha(mediaObject.getAlpha());
            AnimationObject keyframe1 = new AnimationObject(Utils.intMillisToSeconds(rng[1] - rng[0]));
            if (mediaObject.isShowByRectF()) {
                keyframe1.setRectPosition(showRect);
            } else {
                PointF lt = new PointF();
                lt.set(mediaObject.getLt());
                PointF rt = new PointF();
                rt.set(mediaObject.getRt());
                PointF lb = new PointF();
                lb.set(mediaObject.getLb());
                PointF rb = new PointF();
                rb.set(mediaObject.getRb());
                keyframe1.setShowPointFs(lt, rt, lb, rb);
            }
            keyframe1.setRotate(showAngle);
            keyframe1.setAlpha(mediaObject.getAlpha());
            animationObjects.add(keyframe0);
            animationObjects.add(keyframe1);
        }
        if (animationObjects.size() > 2) {//排序
            Collections.sort(animationObjects, BY_AT_TIME);
            if (animationObjects.size() >= 3) {
                AnimationObject frameStart = null;
                AnimationObject frameEnd = null;
                if (focus != null) {
                    at = focus.getAtTime();
                } else {
                    at = -1;
                }
                // A rebuilt start boundary copies position and rotation from the first inner frame
                // but takes alpha from the media.
                if (at > 0) {
                    AnimationObject old = animationObjects.get(1);
                    frameStart = new AnimationObject(0);
                    if (old == null) {
                        return;
                    }
                    if (mediaObject.isShowByRectF()) {
                        frameStart.setRectPosition(old.getRectPosition());
                    } else {
                        PointF lt = new PointF();
                        if (old.getLt() != null) {
                            lt.set(old.getLt());
                        }
                        PointF rt = new PointF(1, 0);
                        if (old.getRt() != null) {
                            rt.set(old.getRt());
                        }
                        PointF lb = new PointF(0, 1);
                        if (old.getLb() != null) {
                            lb.set(old.getLb());
                        }
                        PointF rb = new PointF(1, 1);
                        if (old.getRb() != null) {
                            rb.set(old.getRb());
                        }
                        frameStart.setShowPointFs(lt, rt, lb, rb);
                    }
                    frameStart.setRotate(animationObjects.get(1).getRotate());
                    frameStart.setAlpha(mediaObject.getAlpha());
                }
                // The end boundary is placed at the range length and copies position and rotation
                // from the last inner frame.
                if (at < mediaObject.getDuration()) {
                    frameEnd = new AnimationObject(Utils.intMillisToSeconds(rng[1] - rng[0]));
                    AnimationObject old = animationObjects.get(animationObjects.size() - 2);
                    if (mediaObject.isShowByRectF()) {
                        frameEnd.setRectPosition(animationObjects.get(animationObjects.size() - 2).getRectPosition());
                    } else {
                        PointF lt = new PointF();
                        if (old.getLt() != null) {
                            lt.set(old.getLt());
                        }
                        PointF rt = new PointF(1, 0);
                        if (old.getRt() != null) {
                            rt.set(old.getRt());
                        }
                        PointF lb = new PointF(0, 1);
                        if (old.getLb() != null) {
                            lb.set(old.getLb());
                        }
                        PointF rb = new PointF(1, 1);
                        if (old.getRb() != null) {
                            rb.set(old.getRb());
                        }
                        frameEnd.setShowPointFs(lt, rt, lb, rb);
                    }
                    frameEnd.setRotate(animationObjects.get(animationObjects.size() - 2).getRotate());
                    frameEnd.setAlpha(mediaObject.getAlpha());
                }
                if (frameStart != null) {
                    animationObjects.set(0, frameStart);
                }
                if (frameEnd != null) {
                    animationObjects.set(animationObjects.size() - 1, frameEnd);
                }

            }
        } else {
            animationObjects.clear();
        }
        // Mask and blur frame lists are rebuilt here, before missing positions are filled in, and
        // bracketed at 0 and at the range length.
        if(animationObjects.size()>2){
            MaskObject maskObject = mediaObject.getMaskObject();
            if(maskObject!= null){
                List<MaskObject.KeyFrame> keyFrames = new ArrayList<>();
                for(int i=1;i<animationObjects.size()-1;i++){
                    AnimationObject frame = animationObjects.get(i);
                    MaskObject.KeyFrame keyFrame = frame.getKeyFrame();
                    if(keyFrame == null){
                        keyFrame = new MaskObject.KeyFrame();
                        keyFrame.setAtTime(frame.getAtTime());
                        keyFrame.setSize(maskObject.getSize());
                        keyFrame.setAngle(maskObject.getAngle());
                        keyFrame.setFeather(maskObject.getFeather());
                        keyFrame.setPointFList(maskObject.getPointFList());
                        keyFrame.setCenter(maskObject.getCenter());
                        keyFrame.setCornerRadius(maskObject.getCornerRadius());
                        keyFrame.setDisf(maskObject.getDisf());
                        keyFrame.setEdgeColor(maskObject.getEdgeColor());
                        keyFrame.setEdgeSize(maskObject.getEdgeSize());
                        keyFrame.setName(maskObject.getName());
                        keyFrame.setInvert(maskObject.isInvert());
                        frame.setKeyFrame(keyFrame);
                    }
                    // When an existing frame was edited with a mask frame given, mask frames
                    // within 100 ms of the focus's mask time take the new invert and feather.
                    if(focus!=null&&maskKeyFrame!=null){
                        MaskObject.KeyFrame keyFrame01 = focus.getKeyFrame();
                        if(keyFrame01 != null){
                            if(Math.abs(Utils.floatToMillis(keyFrame01.getAtTime()-keyFrame.getAtTime()))<100){
                                keyFrame.setInvert(maskKeyFrame.isInvert())//嵌套修改
                                        .setFeather(maskKeyFrame.getFeather());
                            }
                        }
                    }

                    keyFrames.add(keyFrame);
                }
                if(keyFrames.size()!=0) {
                    MaskObject.KeyFrame keyFrame = keyFrames.get(0).copy();
                    keyFrame.setAtTime(0);
                    keyFrames.add(0,keyFrame);

                    keyFrame = keyFrames.get(keyFrames.size()-1).copy();
                    // The mask end copy sits at the range length, the same time as the animation's
                    // end boundary.
                    keyFrame.setAtTime(Utils.intMillisToSeconds(rng[1] - rng[0]));
                    keyFrames.add(keyFrame);


                    maskObject.setFrameList(keyFrames);
                }
                mediaObject.setMaskObject(maskObject,false);
            }
            // Only frames carrying blur data contribute, and each is given the config's blur type
            // before bracketing.
            VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
            if(blurConfig!=null){
                List<BlurKeyframe> keyFrames = new ArrayList<>();
                for(int i=1;i<animationObjects.size()-1;i++){
                    AnimationObject frame = animationObjects.get(i);
                    BlurKeyframe keyFrame = frame.getBlurKeyframe();
                    if(keyFrame!=null){
                        keyFrame.setBlurType(blurConfig.getBlurType());
                        keyFrames.add(keyFrame);
                    }
                }

                if(keyFrames.size()!=0) {
                    BlurKeyframe keyFrame = keyFrames.get(0).copy();
                    keyFrame.setAtTime(0);
                    keyFrames.add(0,keyFrame);

                    keyFrame = keyFrames.get(keyFrames.size()-1).copy();
                    keyFrame.setAtTime(Utils.intMillisToSeconds(rng[1] - rng[0]));
                    keyFrames.add(keyFrame);

                    blurConfig.setFrameList(keyFrames);
                }
                mediaObject.setBlurConfig(blurConfig);

            }
        }else{
            // Without animation, mask and blur frame lists are cleared to null so the static
            // values apply.
            MaskObject maskObject = mediaObject.getMaskObject();
            if(maskObject!=null){
                maskObject.setFrameList(null);
                mediaObject.setMaskObject(maskObject,false);
            }

            VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
            if(blurConfig!=null){
                blurConfig.setFrameList(null);
            }
        }
        //补齐缺失的位置信息
        if(animationObjects.size()>0){
            // Frames missing positions receive the full-frame rect or unit-square corners, with
            // corner frames judged by rt only.
            for (AnimationObject keyFrame : animationObjects) {
                if (mediaObject.isShowByRectF()) {
                    if(keyFrame.getRectPosition()==null){
                        keyFrame.setRectPosition(new RectF(0,0,1,1));
                    }
                } else {
                    if (keyFrame.getRt() == null){
                        keyFrame.setShowPointFs(new PointF(0,0),new PointF(1,0),new PointF(0,1),new PointF(1,1));
                    }
                }
            }
        }
        mediaObject.setAnimationList(animationObjects);
        // Filter key frames are toggled over the same rng unless ignoreFilter is set.
        if(!ignoreFilter){
            applyFilterRange(mediaObject, time, rng[0], rng[1], add);
        }

    }

    /**
     * Template variant of the word edit: no PAG branch and no alpha. An empty rect is reset
     * through refreshShow, and the end boundary is built inline with scale.
     */
    public void refreshTemplateKeyFrame(WordTemplateInfo object, boolean add) {
        int time = listener.getCurrentPosition();
        if (object == null || object.getStart() > time || object.getEnd() < time) {//不在当前时间戳范围内
            return;
        }
        RectF rectF = object.getShowRectF();
        if (rectF.isEmpty()) {
            rectF = new RectF(0, 0, 1, 1);
            object.refreshShow(rectF);
        }
        showRect.set(rectF);
        // The angle is negated into showAngle and negated back on storing, so frames hold the
        // template's own angle.
        showAngle = (int) -object.getAngle();
        List<AnimationObject> animationObjects = null;
        animationObjects = object.getCaption().getKeyFrameAnimateList();
        if ((animationObjects == null || animationObjects.isEmpty()) && add) {
            return;
        }
        if (animationObjects == null) {
            animationObjects = new ArrayList<>();
        }
        AnimationObject focus = null;
        int fIndex = -1;
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            AnimationObject frame = animationObjects.get(i);
            // Inner frames within 100 ms of the playhead, measured from the template start, count
            // as the existing frame.
            if (Math.abs(time - Utils.floatToMillis(frame.getAtTime()) - object.getStart()) < 100) {
                focus = frame;
                fIndex = i;
                break;
            }
        }
        float at = 0;
        if (focus == null) {
            at = Utils.intMillisToSeconds(time - object.getStart());
        } else {
            at = focus.getAtTime();
        }
        if (at <= 0) {
            at = 0;
        } else if (at >= Utils.intMillisToSeconds(object.getDuration())) {
            at = Utils.intMillisToSeconds(object.getDuration());
        }
        AnimationObject newFrame0 = new AnimationObject(at);//修改旧的
        newFrame0.setRectPosition(showRect);//修改为当前值
        newFrame0.setRotate(-showAngle);//修改为当前值
        newFrame0.setScale(object.getCaption().getScale());

        if (focus == null) {
            if (animationObjects.size() > 0 || !add) {
                animationObjects.add(newFrame0);
            }
        } else if (add) {
            animationObjects.set(fIndex, newFrame0);
        } else {
            // Removal is refused for frame times outside [0, duration], and the list is not saved.
            if (focus.getAtTime() < 0 || focus.getAtTime() > Utils.intMillisToSeconds(object.getDuration())) {
                return;
            }
            animationObjects.remove(fIndex);
        }

        // The first frame on an empty list also gets boundaries at 0 and at end minus start,
        // sharing the rect, angle and scale.
        if (animationObjects.size() == 1) {//确保有起始和结束的点
            AnimationObject keyframe0 = new AnimationObject(0);
            keyframe0.setRectPosition(showRect);
            keyframe0.setRotate(-showAngle);
            keyframe0.setScale(object.getCaption().getScale());

            AnimationObject keyframe1 = new AnimationObject(Utils.intMillisToSeconds(object.getEnd() - object.getStart()));
            keyframe1.setRectPosition(showRect);
            keyframe1.setRotate(-showAngle);
            keyframe1.setScale(object.getCaption().getScale());

            animationObjects.add(keyframe0);
            animationObjects.add(keyframe1);
        }
        if (animationObjects.size() > 2) {//排序
            Collections.sort(animationObjects, BY_AT_TIME);
            if (animationObjects.size() >= 3) {
                AnimationObject frameStart = null;
                AnimationObject frameEnd = null;
                if (focus != null) {
                    at = focus.getAtTime();
                } else {
                    at = -1;
                }
                if (at > 0) {
                    frameStart = new AnimationObject(0);
                    frameStart.setRectPosition(animationObjects.get(1).getRectPosition());
                    frameStart.setRotate(animationObjects.get(1).getRotate());
                    frameStart.setScale(animationObjects.get(1).getScale());
                }
                // The end boundary copies the last inner frame's rect, rotation and scale. It is
                // rebuilt for every insertion and for edits before the duration.
                if (at < Utils.intMillisToSeconds(object.getDuration())) {
                    frameEnd = new AnimationObject(Utils.intMillisToSeconds(object.getDuration()));
                    frameEnd.setRectPosition(animationObjects.get(animationObjects.size() - 2).getRectPosition());
                    frameEnd.setRotate(animationObjects.get(animationObjects.size() - 2).getRotate());
                    frameEnd.setScale(animationObjects.get(animationObjects.size() - 2).getScale());
                }
                if (frameStart != null) {
                    animationObjects.set(0, frameStart);
                }
                if (frameEnd != null) {
                    animationObjects.set(animationObjects.size() - 1, frameEnd);
                }

            }
            int old = 0;
            // Uses the same 360-degree unwrap as the other lists, keeping adjacent template
            // rotations within 180 of each other.
            for (int i = 0; i < animationObjects.size(); i++) {
                AnimationObject keyframe = animationObjects.get(i);
                int rotate = (int) keyframe.getRotate();

                if (rotate - old > 180) {
                    rotate -= 360;
                    animationObjects.get(i).setRotate(rotate);
                } else if (rotate - old < -180) {
                    rotate += 360;
                    animationObjects.get(i).setRotate(rotate);
                }

                old = rotate;
            }
        } else {
            animationObjects.clear();
        }
        // An empty list is stored when the animation collapsed to two frames or fewer.
        object.getCaption().setKeyAnimate(animationObjects);
    }

}
