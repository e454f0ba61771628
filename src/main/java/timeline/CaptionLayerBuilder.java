/*
 * Turns a caption description into renderable editor objects: a PAG object when the caption path
 * is a PAG file, otherwise an SEO image object built from raw bytes, a path or a blank canvas.
 * Both kinds pass through applyCaptionProperties. That method copies timing, fades, alpha and
 * angle, and for SEO also sets up frame-sequence looping and nine-patch stretching. It then
 * attaches filter and animation parameters and places the object by key frames, animated quads, a
 * fixed quad or a rectangle. Caption times are in seconds and become whole milliseconds through
 * toMillis, while positions are fractions of the output size scaled by scalePoint or scaleRectF.
 */
package timeline;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.PAGObject;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.TimeArray;
import com.alvaza.models.internal.IFrame;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.PAGHelper;
import com.alvaza.utils.RectFHelper;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

import common.Copyable;

public class CaptionLayerBuilder {

    /**
     * Maps a point given as fractions of the frame to pixels, e.g. (0.5, 0.25) on 1920x1080 gives
     * (960, 270); returns null if either argument is null so callers can detect missing corners.
     */
    public static PointF scalePoint(PointF pointF, BaseVirtual.Size size) {
        if (pointF == null || size == null) {
            return null;
        }
        return new PointF(pointF.x * size.width, pointF.y * size.height);
    }

    /**
     * Rectangle counterpart of scalePoint, delegated to RectFHelper.fixShow with the target width
     * and height; unlike scalePoint it does not check size for null.
     */
    public static RectF scaleRectF(RectF rectF, BaseVirtual.Size size) {
        return RectFHelper.fixShow(rectF, size.width, size.height);
    }

    /**
     * Always returns a one-element list. Only the SEO branch binds the caption's audio, so
     * captions backed by a PAG file get no bound audio list here.
     */
    public static List createLayers(CaptionLiteObject captionLiteObject, BaseVirtual.Size size) {
        if (PAGHelper.isPAG(captionLiteObject.getPath())) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(createPagLayer(captionLiteObject, size));
            return arrayList;
        }
        ArrayList layers = new ArrayList();
        layers.add(createSeoLayer(captionLiteObject, size));
        bindAudio(captionLiteObject);
        return layers;
    }

    /**
     * Converts an opacity fraction into the inverted 0–100 value passed to setAlpha: 1.0 gives 0,
     * 0.75 gives 25 and 0 gives 100; the int cast truncates.
     */
    public static void setAlphaFromFraction(ImageObject imageObject, float alpha) {
        imageObject.setAlpha((int) ((1.0f - alpha) * 100.0f));
    }

    /**
     * Order matters: the timeline range is set before applyFilterAndAnimation because that call
     * reads the duration back from getTimelineTo minus getTimelineFrom, and positioning runs last.
     * durationMs is the caption length in milliseconds, e.g. 2.0 s to 5.5 s gives 3500.
     */
    public static void applyCaptionProperties(ImageObject imageObject, CaptionLiteObject captionLiteObject, BaseVirtual.Size size) {
        int durationMs = toMillis(captionLiteObject.getTimelineEnd() - captionLiteObject.getTimelineStart());
        imageObject.setTimelineRange(toMillis(captionLiteObject.getTimelineStart()), toMillis(captionLiteObject.getTimelineEnd()));
        imageObject.setFadeInOut(toMillis(captionLiteObject.getFadeInTime()), toMillis(captionLiteObject.getFadeOutTime()));
        imageObject.setBlendEnabled(true);
        imageObject.enableRepeat(true);
        setAlphaFromFraction(imageObject, captionLiteObject.getAlpha());
        imageObject.setShowAngle(captionLiteObject.getAngle(), captionLiteObject.getAngle());
        if (imageObject instanceof SEO) {
            SEO seo = (SEO) imageObject;
            setupFrameRepeat(captionLiteObject, durationMs, seo);
            // Nine-patch stretching is applied only when the caption supplies a non-empty stretch
            // rectangle; the size array is then read at indexes 0 to 3, so it must hold at least
            // four values.
            if (!captionLiteObject.getNinePatchRectF().isEmpty()) {
                int[] ninePatchSize = captionLiteObject.getNinePatchSize();
                seo.setNinePatch(captionLiteObject.getNinePatchRectF(), ninePatchSize[0], ninePatchSize[1], ninePatchSize[2], ninePatchSize[3]);
            }
        }
        applyFilterAndAnimation(captionLiteObject.getFlipType(), captionLiteObject.getFilterList(), imageObject, captionLiteObject, imageObject.getTimelineTo() - imageObject.getTimelineFrom());
        applyShowPosition(captionLiteObject, imageObject, size, durationMs);
    }

    /**
     * Builds a timed sequence of corner quads. list must be non-empty: the first entry is always
     * added whatever its time, while later entries are kept only if their time in seconds does not
     * exceed the caption length, e.g. with a 3 s caption an entry at 3.5 s is dropped. Each quad's
     * alpha uses the same inverted 0–100 scale as setAlphaFromFraction.
     */
    public static void addAnimationQuads(ImageObject imageObject, List list, BaseVirtual.Size size, CaptionLiteObject captionLiteObject) {
        AnimationObject animationObject = (AnimationObject) list.get(0);
        imageObject.setBlendEnabled(true);
        imageObject.enableRepeat(true);
        imageObject.addShowQuad2AndTime(new Quad2(scalePoint(animationObject.getLt(), size), scalePoint(animationObject.getRt(), size), scalePoint(animationObject.getLb(), size), scalePoint(animationObject.getRb(), size)), toMillis(animationObject.getAtTime()), (int) (100.0f - (animationObject.getAlpha() * 100.0f)));
        // Holds the caption length in seconds (end minus start), which bounds the later entries.
        float timelineEnd = captionLiteObject.getTimelineEnd() - captionLiteObject.getTimelineStart();
        int count = list.size();
        for (int i = 1; i < count; i++) {
            AnimationObject animationObject2 = (AnimationObject) list.get(i);
            Quad2 quad2 = new Quad2(scalePoint(animationObject2.getLt(), size), scalePoint(animationObject2.getRt(), size), scalePoint(animationObject2.getLb(), size), scalePoint(animationObject2.getRb(), size));
            int alpha = (int) (100.0f - (animationObject2.getAlpha() * 100.0f));
            if (animationObject2.getAtTime() <= timelineEnd) {
                imageObject.addShowQuad2AndTime(quad2, toMillis(animationObject2.getAtTime()), alpha);
            } else {
                animationObject2.getAtTime();
            }
        }
    }

    /**
     * The same angle and scaled rectangle are given as both the start and the end value before
     * rebuild(false) is called.
     */
    public static void applyStaticShow(SEO seo, int angle, BaseVirtual.Size size, RectF rectF) {
        seo.setShowAngle(angle, angle);
        RectF showRect = scaleRectF(rectF, size);
        seo.setShowRectangle(showRect, showRect);
        seo.rebuild(false);
    }

    /**
     * A null flip leaves the current flip untouched; otherwise the flip is written only when its
     * int form differs from the object's current flip type.
     */
    public static void applyFlip(FlipType flipType, ImageObject imageObject) {
        if (flipType == null) {
            return;
        }
        if (MediaRenderHelper.flipToInt(flipType) != imageObject.getFlipType()) {
            MediaRenderHelper.setFlip(imageObject, flipType);
        }
    }

    /**
     * User filters are built first, in list order, and animation filters are appended after them,
     * marked as caption animations. The combined list is passed to setFilterType even when it is
     * empty, and duration is passed unchanged to addAnimationFilters.
     */
    public static void applyFilterAndAnimation(FlipType flipType, List list, ImageObject imageObject, Copyable copyable, int duration) {
        applyFlip(flipType, imageObject);
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                arrayList.add(((VisualFilterConfig) list.get(i)).build());
            }
        }
        if (copyable.existsAnimation()) {
            FilterApplier.addAnimationFilters(arrayList, copyable, duration, true);
        }
        imageObject.setFilterType(arrayList);
    }

    /**
     * Converts each Music into an AudioObject spanning the caption's timeline and stores the
     * resulting list on the caption. With no audio the bound list is set to null rather than to an
     * empty list.
     */
    public static void bindAudio(CaptionLiteObject captionLiteObject) {
        List<Music> audioList = captionLiteObject.getAudioList();
        if (audioList == null || audioList.isEmpty()) {
            captionLiteObject.setBindInternalAudioList(null);
            return;
        }
        ArrayList arrayList = new ArrayList();
        int size = audioList.size();
        for (int i = 0; i < size; i++) {
            Music music = audioList.get(i);
            try {
                AudioObject audioObject = AudioFilterUtils.toAudioObject(music);
                // A null conversion result is left out of the list but is still bound to the Music
                // below.
                if (audioObject != null) {
                    audioObject.setTimelineRange(MiscUtils.s2ms(captionLiteObject.getTimelineStart()), MiscUtils.s2ms(captionLiteObject.getTimelineEnd()));
                    arrayList.add(audioObject);
                }
                music.bindAudioObject(audioObject);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        captionLiteObject.setBindInternalAudioList(arrayList);
    }

    /**
     * Loads the caption's image frames into the SEO and works out its looping. duration is the
     * caption length in milliseconds and frame times are compared against it in the same unit. The
     * scans below rely on the frames being in ascending time order.
     */
    public static void setupFrameRepeat(CaptionLiteObject captionLiteObject, int duration, SEO seo) {
        List<IFrame> frameList = captionLiteObject.getFrameList();
        if (frameList == null || frameList.isEmpty()) {
            return;
        }
        int repeatStart = -1;
        seo.resetMediaFilePaths();
        int repeatEnd = 0;
        int lastFrameTime = 0;
        for (int i = 0; i < frameList.size(); i++) {
            IFrame iFrame = frameList.get(i);
            // Frames at or after the caption length are not loaded; lastFrameTime ends as the time
            // of the last loaded frame.
            if (iFrame.getAtTime() < duration) {
                seo.addMediaFilePath(iFrame.getAtTime(), iFrame.getPath());
                lastFrameTime = iFrame.getAtTime();
            }
        }
        // The last frame lasts as long as the previous interval, or 20 by default
        int lastInterval = 20;
        if (frameList.size() >= 2) {
            int interval = frameList.get(frameList.size() - 1).getAtTime() - frameList.get(frameList.size() - 2).getAtTime();
            if (interval > 0) {
                lastInterval = interval;
            }
        }
        // The intrinsic duration uses the last frame of the whole list, loaded or not: frames at
        // 0, 40 and 80 give 80 + 40 = 120, and a single frame at 0 gives 20.
        seo.setIntrinsicDuration(frameList.get(frameList.size() - 1).getAtTime() + lastInterval);
        List<TimeArray> timeList = captionLiteObject.getTimeList();
        // Only the second time entry serves as the repeat window, so at least two entries are
        // required; otherwise the repeat indexes are not set here.
        if (timeList != null && !timeList.isEmpty() && timeList.size() >= 2) {
            TimeArray timeArray = timeList.get(1);
            // If the window starts at or after the last loaded frame, no loaded frame falls inside
            // it. The intrinsic duration is then widened to the whole caption and both repeat
            // indexes are set to -1.
            if (Math.min(timeArray.getBegin(), timeArray.getEnd()) >= lastFrameTime) {
                seo.setIntrinsicDuration(duration);
                seo.setRepeatStartIndex(-1);
                seo.setRepeatEndIndex(-1);
                return;
            }
            // Begin and end may come in either order; min and max put them in order.
            int min = Math.min(timeArray.getBegin(), timeArray.getEnd());
            int max = Math.max(timeArray.getBegin(), timeArray.getEnd());
            // repeatStart becomes the first frame index at or after min and repeatEnd the first
            // index at or after max. Example: frames at 0, 40, 80 and 120 with a 30–90 window give
            // start 1 and end 3.
            while (true) {
                if (repeatEnd >= frameList.size()) {
                    repeatEnd = -1;
                    break;
                }
                IFrame frame = frameList.get(repeatEnd);
                if (repeatStart < 0 && frame.getAtTime() >= min) {
                    repeatStart = repeatEnd;
                }
                if (frame.getAtTime() >= max) {
                    break;
                } else {
                    repeatEnd++;
                }
            }
            // If max lies beyond every frame the scan ran off the end, and when a start was found
            // the end becomes the frame count. For example, a 30–200 window on the four frames
            // above gives start 1 and end 4. When no start was found both indexes stay -1.
            if (repeatStart >= 0 && repeatEnd < 0) {
                repeatEnd = frameList.size();
            }
            seo.setRepeatStartIndex(repeatStart);
            seo.setRepeatEndIndex(repeatEnd);
        }
    }


    /**
     * Places the object by one of four paths: rectangle key frames when the first animation entry
     * is shown by rectangle, timed quads for any other non-empty animation list, a fixed quad, or
     * a fixed rectangle. duration is in milliseconds.
     */
    public static void applyShowPosition(CaptionLiteObject captionLiteObject, ImageObject imageObject, BaseVirtual.Size size, int duration) {
        List<AnimationObject> animationList = captionLiteObject.getAnimationList();
        if (animationList != null) {
            int count = animationList.size();
            if (count > 0) {
                if (animationList.get(0).isShowByRectF()) {
                    // The caption's own rectangle is set as the base before the key frames are
                    // built.
                    RectF showRect = scaleRectF(captionLiteObject.getShowRectF(), size);
                    imageObject.setShowRectangle(showRect, showRect);
                    ArrayList keyFrames = new ArrayList();
                    boolean isPag = imageObject instanceof PAGObject;
                    for (int i = 0; i < count; i++) {
                        AnimationObject animationObject = animationList.get(i);
                        // Key frame times are in seconds, so duration / 1000 converts the limit,
                        // e.g. 4000 ms allows 0 to 4.0 s. The first entry outside that range ends
                        // the loop, so every entry after it is dropped too.
                        if (animationObject.getAtTime() < 0.0f || animationObject.getAtTime() > duration / 1000.0f) {
                            animationObject.toString();
                            break;
                        }
                        RectF framePosition = scaleRectF(animationObject.getRectPosition(), size);
                        VisualM.KeyFrame keyFrame;
                        if (isPag) {
                            // PAG key frames carry a top-left position, a uniform scale and the
                            // rotation negated. The scale is the frame width over the object
                            // width, e.g. 540 px on a 1080 px wide object gives 0.5. Other objects
                            // take the scaled rectangle and the rotation as is.
                            keyFrame = new VisualM.KeyFrame(toMillis(animationObject.getAtTime()), new PointF(framePosition.left, framePosition.top), framePosition.width() / imageObject.getWidthf());
                            keyFrame.setShowAngle((int) -animationObject.getRotate());
                        } else {
                            keyFrame = new VisualM.KeyFrame(toMillis(animationObject.getAtTime()), framePosition, (int) animationObject.getRotate());
                        }
                        keyFrame.setAlpha((int) ((1.0f - animationObject.getAlpha()) * 100.0f));
                        keyFrames.add(keyFrame);
                    }
                    // Only SEO and PAG objects receive the key frames; for any other type the list
                    // is built and then discarded.
                    if (imageObject instanceof SEO) {
                        ((SEO) imageObject).setKeyFrames(keyFrames);
                        return;
                    } else if (isPag) {
                        ((PAGObject) imageObject).setKeyFrames(keyFrames);
                        return;
                    } else {
                        return;
                    }
                }
                addAnimationQuads(imageObject, animationList, size, captionLiteObject);
                return;
            }
        }
        // With no animations, quad placement is used unless the caption is shown by rectangle. All
        // four corners must be present, otherwise the position is left unchanged.
        if (!captionLiteObject.isShowByRectF()) {
            PointF leftTop = scalePoint(captionLiteObject.getLt(), size);
            PointF rightTop = scalePoint(captionLiteObject.getRt(), size);
            PointF leftBottom = scalePoint(captionLiteObject.getLb(), size);
            PointF rightBottom = scalePoint(captionLiteObject.getRb(), size);
            if (leftTop == null || rightTop == null || leftBottom == null || rightBottom == null) {
                Objects.toString(captionLiteObject.getLt());
                Objects.toString(captionLiteObject.getRt());
                Objects.toString(captionLiteObject.getLb());
                Objects.toString(captionLiteObject.getRb());
                return;
            }
            imageObject.setShowQuad2(new Quad2(leftTop, rightTop, leftBottom, rightBottom));
            return;
        }
        // For rectangle placement, SEO objects take the rectangle and PAG objects a top-left
        // position with a width-based scale, as in the key frames above. Other types are left
        // unplaced.
        RectF showRect = scaleRectF(captionLiteObject.getShowRectF(), size);
        if (imageObject instanceof SEO) {
            imageObject.setShowRectangle(showRect, showRect);
        } else if (imageObject instanceof PAGObject) {
            imageObject.setPositionAndScale(new PointF(showRect.left, showRect.top), showRect.width() / imageObject.getWidthf());
        }
    }

    /**
     * Builds PAG key frames from animation entries. Unlike applyShowPosition, duration here is
     * already in seconds and the rotation is not negated. Entries stop at the first one outside 0
     * to duration, and if none qualify the object's existing key frames are left alone.
     */
    public static void applyKeyFrames(List list, BaseVirtual.Size size, float duration, PAGObject pagObject) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        for (AnimationObject animationObject : (List<AnimationObject>) list) {
            if (animationObject.getAtTime() < 0.0f || animationObject.getAtTime() > duration) {
                animationObject.toString();
                break;
            }
            RectF framePosition = scaleRectF(animationObject.getRectPosition(), size);
            VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(MiscUtils.s2ms(animationObject.getAtTime()), new PointF(framePosition.left, framePosition.top), framePosition.width() / pagObject.getWidthf());
            keyFrame.setShowAngle((int) animationObject.getRotate());
            keyFrame.setAlpha((int) ((1.0f - animationObject.getAlpha()) * 100.0f));
            arrayList.add(keyFrame);
        }
        if (arrayList.isEmpty()) {
            return;
        }
        pagObject.setKeyFrames(arrayList);
    }

    /**
     * Creates the object from the caption path through the editor and casts it, so the path must
     * resolve to a PAG media object. Blend parameters are copied only when present, and alpha uses
     * the inverted scale.
     */
    public static PAGObject createPagObject(CaptionLiteObject captionLiteObject) {
        PAGObject pagObject = (PAGObject) EnhanceVideoEditor.createMediaObject(EnhanceVideoEditor.getContext(), captionLiteObject.getPath(), false, false);
        if (captionLiteObject.getBlendParameters() != null) {
            pagObject.setBlendParameters(captionLiteObject.getBlendParameters());
        }
        setAlphaFromFraction(pagObject, captionLiteObject.getAlpha());
        return pagObject;
    }

    /**
     * Builds a placed and filtered SEO without the frame-sequence, nine-patch, key-frame or audio
     * setup that createLayers performs.
     */
    public static SEO createSeoWithFilters(CaptionLiteObject captionLiteObject, BaseVirtual.Size size) {
        SEO seo = createSeoFromSource(captionLiteObject);
        seo.setShowAngle(captionLiteObject.getAngle(), seo.getAngle());
        RectF showRect = scaleRectF(captionLiteObject.getShowRectF(), size);
        seo.setTimelineRange(toMillis(captionLiteObject.getTimelineStart()), toMillis(captionLiteObject.getTimelineEnd()));
        seo.setFadeInOut(toMillis(captionLiteObject.getFadeInTime()), toMillis(captionLiteObject.getFadeOutTime()));
        seo.setShowRectangle(showRect, showRect);
        List<VisualFilterConfig> filterList = captionLiteObject.getFilterList();
        // The duration is read back from the millisecond range just set, as in
        // applyCaptionProperties.
        int duration = seo.getTimelineTo() - seo.getTimelineFrom();
        if (filterList != null && filterList.size() > 0) {
            applyFilterAndAnimation(captionLiteObject.getFlipType(), filterList, seo, captionLiteObject, duration);
        } else {
            applyFilterAndAnimation(captionLiteObject.getFlipType(), captionLiteObject.getFilterList(), seo, captionLiteObject, duration);
        }
        return seo;
    }

    public static PAGObject createPagLayer(CaptionLiteObject captionLiteObject, BaseVirtual.Size size) {
        PAGObject pagObject = createPagObject(captionLiteObject);
        applyCaptionProperties(pagObject, captionLiteObject, size);
        return pagObject;
    }

    /**
     * The source is chosen in priority order: raw bytes, then a non-empty path, then a blank SEO
     * of the caption's width and height.
     */
    public static SEO createSeoFromSource(CaptionLiteObject captionLiteObject) {
        SEO seo;
        if (captionLiteObject.getBytes() != null) {
            seo = new SEO(captionLiteObject.getBytes(), captionLiteObject.getWidth(), captionLiteObject.getHeight());
        } else if (!TextUtils.isEmpty(captionLiteObject.getPath())) {
            seo = new SEO(captionLiteObject.getPath(), captionLiteObject.getWidth(), captionLiteObject.getHeight());
        } else {
            seo = new SEO(captionLiteObject.getWidth(), captionLiteObject.getHeight());
        }
        if (captionLiteObject.getBlendParameters() != null) {
            seo.setBlendParameters(captionLiteObject.getBlendParameters());
        }
        setAlphaFromFraction(seo, captionLiteObject.getAlpha());
        return seo;
    }

    public static SEO createSeoLayer(CaptionLiteObject captionLiteObject, BaseVirtual.Size size) {
        SEO seo = createSeoFromSource(captionLiteObject);
        applyCaptionProperties(seo, captionLiteObject, size);
        return seo;
    }

    /**
     * Truncates toward zero instead of rounding, e.g. 1.2345 s gives 1234 ms, and negative inputs
     * also truncate toward zero.
     */
    public static int toMillis(float seconds) {
        return (int) (seconds * 1000.0f);
    }
}
