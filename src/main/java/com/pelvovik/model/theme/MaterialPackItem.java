/*
 * Holds one theme pack's template scene, its time span and the overlay resources recorded against
 * it (collages, filters, effects, stickers, words, doodles, mosaics, particles), and replays them
 * onto real scenes. The add methods fill the lists. themeHead and themeFoot copy the template
 * scene, and themeApply restyles a caller's scene. All three route through addResources, which
 * stamps each copied resource with a theme id derived from markId and the target scene identifier,
 * rescales and shifts its times, clips it to an end time and hands it to EditDataHandler. The
 * whole item round-trips through a Parcel in a fixed field order.
 */
package com.pelvovik.model.theme;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.base.http.MD5;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.SimpleAnimation;

import java.util.ArrayList;
import java.util.List;

public class MaterialPackItem implements Parcelable{

    /**
     * Template scene whose background, transition, first media and duration are carried onto
     * target scenes; its hashCode also feeds markId.
     */
    private Scene scene;

    /**
     * Span of the pack; in this class it only seeds markId, is returned by getTimeLine and is
     * parceled.
     */
    private PackTimeLine timeLine;

    /**
     * This and the following lists hold source resources timed against the template scene;
     * addResources only hands copies of them to the handler, so these entries keep their original
     * times and ids.
     */
    private ArrayList<CollageInfo> collageList = new ArrayList<>();

    private ArrayList<FilterInfo> filterList = new ArrayList<>();

    private ArrayList<ExtEffectInfo> effectList = new ArrayList<>();

    private ArrayList<StickerInfo> stickerList = new ArrayList<>();

    private ArrayList<WordInfoExt> wordInfoList = new ArrayList<>();

    private ArrayList<DoodleInfo> doodleList = new ArrayList<>();

    private ArrayList<MOInfo> moList = new ArrayList<>();

    private ArrayList<ParticleInfo> particleList = new ArrayList<>();

    /**
     * Frame size that sceneResources multiplies the normalized show rectangle by to find the real
     * aspect ratio of the source area.
     */
    private float width;
    private float height;

    /**
     * Per-item key mixed into every theme id; it is written to and read from the Parcel rather
     * than recomputed, so a restored item produces the same theme ids.
     */
    private String markId;

    /**
     * Grouping value that is only stored, returned and parceled here.
     */
    public int groupId;

    public MaterialPackItem(Scene scene, PackTimeLine timeLine, float width, float height) {
        this.width = width;
        this.height = height;
        this.scene = scene;
        this.timeLine = timeLine;

        // The two hash codes are added as ints, wrapping on overflow, before the sum is turned
        // into text and MD5-hashed, so the key depends on both objects' hashCode values.
        this.markId = MD5.getMD5(String.valueOf(scene.hashCode() + timeLine.hashCode()));
    }

    /**
     * Copies every source resource onto the timeline for target. Each copy gets target's theme id
     * and a fresh id. Its times are scaled by speed and then shifted by start. It is dropped if it
     * starts at or after sceneEndTime, clipped to end there, and dropped if what remains is too
     * short. Effects, doodles, particles and collages use float seconds; words, stickers, filters
     * and mosaics keep integer milliseconds and convert with Utils before comparing to
     * sceneEndTime. Example: with speed 2 and start 5, an effect at 1-3 s becomes 2-6, then 7-11,
     * and with sceneEndTime 10 it is kept as 7-10.
     */
    private void addResources(EditDataHandler editDataHandler, Scene target, float sceneEndTime, float start, float speed) {

        // An identifier is needed before the theme id can be derived, so a missing one is filled
        // with a random token and written back to target.
        if (TextUtils.isEmpty(target.identifier)) {
            target.identifier = "scene_" + Utils.randomToken();
        }

        int themeId = getThemeId(target.identifier);

        // Copies background, transition and first-media styling from the template scene before any
        // overlays are added.
        sceneResources(scene, target, themeId);

        // Collects the kept effect copies so the collage loop below can rebind picture-in-picture
        // effects to the new collage copies; the effect loop must therefore run before the collage
        // loop.
        ArrayList<ExtEffectInfo> effectInfos = new ArrayList<>();
        // 特效
        for (ExtEffectInfo sourceExtEffectInfo : effectList) {

            ExtEffectInfo extEffectInfo = sourceExtEffectInfo.copy();

            EffectsTag effectTag = null;

            // Effects without an EffectsTag get a new placeholder tag, so the theme id and id
            // below can always be set.
            if (extEffectInfo.getTag() instanceof EffectsTag) {
                effectTag = (EffectsTag) extEffectInfo.getTag();
            } else {
                effectTag = new EffectsTag("", "无效果", null, Utils.getNanoSuffix());
                extEffectInfo.setTag(effectTag);
            }

            effectTag.setThemeId(themeId);
            effectTag.setId(Utils.getMillisSuffix());

            // Scaling is applied from zero before the shift, so start itself is not stretched by
            // speed.
            extEffectInfo.setTimelineRange(sourceExtEffectInfo.getStartTime() * speed, sourceExtEffectInfo.getEndTime() * speed);

            extEffectInfo.offset(start);

            if (sceneEndTime <= extEffectInfo.getStartTime()) {
                continue;
            }

            if (extEffectInfo.getEndTime() > sceneEndTime) {
                extEffectInfo.setTimelineRange(extEffectInfo.getStartTime(), sceneEndTime);
            }

            // Clipping can leave a sliver; anything under 0.01 s is skipped and reaches neither
            // the handler nor effectInfos.
            if ((extEffectInfo.getEndTime() - extEffectInfo.getStartTime()) < 0.01f) {
                continue;
            }

            effectInfos.add(extEffectInfo);

            editDataHandler.addExtEffect(extEffectInfo);
        }

        for (CollageInfo sourceCollageInfo : collageList) {
            CollageInfo collageInfo = sourceCollageInfo.copy();

            collageInfo.setThemeId(themeId);

            collageInfo.setId(Utils.getNanoSuffix());

            // Collage times come from the source collage's media object and are never clipped
            // against sceneEndTime; only a length of 0.01 or less drops them.
            MediaObject mediaObject = sourceCollageInfo.getMediaObject();
            collageInfo.updateLineTime(mediaObject.getTimelineFrom() * speed, mediaObject.getTimelineTo() * speed);

            collageInfo.offset(start);

            if (collageInfo.getMediaObject().getDuration() <= 0.01f) {
                continue;
            }

            // Matches against sourceCollageInfo's id, the one the effects' pipId was recorded
            // against, not the fresh id just set on the copy.
            effectBindCollage(sourceCollageInfo.getId(), collageInfo, effectInfos);

            editDataHandler.addCollage(collageInfo);

            // A collage bound to a scene is snapped to the whole target scene when its scaled
            // length is within 0.01 of target's duration, which removes rounding drift, and is
            // then bound to target. This happens after addCollage, on the same instance.
            if (!TextUtils.isEmpty(sourceCollageInfo.getBindSceneId())) {

                if (Math.abs(collageInfo.getMediaObject().getDuration() - target.getDuration()) < 0.01f) {
                    collageInfo.updateLineTime(start, target.getDuration() + start);
                }

                collageInfo.setBindScene(target);
            }
        }

        for (WordInfoExt sourceWordInfo : wordInfoList) {
            WordInfoExt wordInfoExt = sourceWordInfo.copy();

            wordInfoExt.setThemeId(themeId);

            wordInfoExt.setId(Utils.getMillisSuffix());

            // Word timelines are integer milliseconds, so the scaled values are truncated by the
            // int cast.
            wordInfoExt.setTimeline((int) (sourceWordInfo.getStart() * speed), (int) (sourceWordInfo.getEnd() * speed));

            wordInfoExt.offset(start);

            // The milliseconds are converted to seconds for the comparison, and the clip end is
            // converted back with floatToMillis.
            if (sceneEndTime <= Utils.intMillisToSeconds(wordInfoExt.getStart())) {
                continue;
            }

            if (Utils.intMillisToSeconds(wordInfoExt.getEnd()) > sceneEndTime) {
                wordInfoExt.setTimeline(wordInfoExt.getStart(), Utils.floatToMillis(sceneEndTime));
            }

            // The millisecond-based types use 10 as their minimum length, where the seconds-based
            // ones use 0.01f.
            if (wordInfoExt.getDuration() < 10) {
                continue;
            }

            editDataHandler.addWordInfo(wordInfoExt);
        }

        for (StickerInfo sourceStickerInfo : stickerList) {
            StickerInfo stickerInfo = sourceStickerInfo.copy();

            stickerInfo.setThemeId(themeId);
            stickerInfo.setId(Utils.getMillisSuffix());

            stickerInfo.setTimelineRange((long)(sourceStickerInfo.getStart() * speed), (long)(sourceStickerInfo.getEnd() * speed));

            // Sticker times are long milliseconds, so start is converted with floatToMillis before
            // the shift.
            stickerInfo.offset(Utils.floatToMillis(start));

            if (sceneEndTime <= Utils.intMillisToSeconds(stickerInfo.getStart())) {
                continue;
            }

            if (Utils.intMillisToSeconds(stickerInfo.getEnd()) > sceneEndTime) {
                stickerInfo.setTimelineRange(stickerInfo.getStart(), Utils.floatToMillis(sceneEndTime));
            }

            if (stickerInfo.getDuration() < 10) {
                continue;
            }

            editDataHandler.addSticker(stickerInfo);
        }

        for (FilterInfo sourceFilterInfo : filterList) {
            FilterInfo filterInfo = sourceFilterInfo.copy();

            filterInfo.setThemeId(themeId);
            filterInfo.setId(Utils.getMillisSuffix());

            filterInfo.setLineTime((int) (sourceFilterInfo.getStartTime() * speed), (int) (sourceFilterInfo.getEndTime() * speed));

            filterInfo.offset(Utils.floatToMillis(start));

            if (sceneEndTime <= Utils.intMillisToSeconds(filterInfo.getStartTime())) {
                continue;
            }

            if (Utils.intMillisToSeconds(filterInfo.getEndTime()) > sceneEndTime) {
                filterInfo.setLineTime(filterInfo.getStartTime(), Utils.floatToMillis(sceneEndTime));
            }

            if (filterInfo.getDuration() < 0.01f) {
                continue;
            }

            editDataHandler.addFilter(filterInfo);
        }

        for (DoodleInfo sourceDoodleInfo : doodleList) {
            DoodleInfo doodleInfo = sourceDoodleInfo.copy();

            doodleInfo.setThemeId(themeId);

            doodleInfo.setId();

            doodleInfo.setTimeLine(sourceDoodleInfo.getTimeLineStart() * speed, sourceDoodleInfo.getTimeLineEnd() * speed);

            doodleInfo.offset(start);

            if (sceneEndTime <= doodleInfo.getTimeLineStart()) {
                continue;
            }

            if (doodleInfo.getTimeLineEnd() > sceneEndTime) {
                doodleInfo.setTimeLine(doodleInfo.getTimeLineStart(), sceneEndTime);
            }

            if (doodleInfo.getDuration() < 0.01f) {
                continue;
            }

            editDataHandler.addDoodle(doodleInfo);
        }

        for (MOInfo sourceMoInfo : moList) {
            MOInfo moInfo = sourceMoInfo.copy();

            moInfo.setThemeId(themeId);
            moInfo.setId(Utils.getNanoSuffix());

            // Mosaic times are truncated to long milliseconds and shifted by start in
            // milliseconds, as stickers are.
            moInfo.setTimelineRange((long) (sourceMoInfo.getTimeLineFrom() * speed), (long) (sourceMoInfo.getTimeLineTo() * speed));

            moInfo.offset(Utils.floatToMillis(start));

            if (sceneEndTime <= Utils.intMillisToSeconds(moInfo.getTimeLineFrom())) {
                continue;
            }

            if (Utils.intMillisToSeconds(moInfo.getTimeLineTo()) > sceneEndTime) {
                moInfo.setTimelineRange(moInfo.getTimeLineFrom(), Utils.floatToMillis(sceneEndTime));
            }

            if (moInfo.getDuration() < 10) {
                continue;
            }

            editDataHandler.addMosaic(moInfo);
        }

        for (ParticleInfo sourceParticleInfo : particleList) {
            ParticleInfo particleInfo = sourceParticleInfo.copy();
            particleInfo.setThemeId(themeId);
            particleInfo.setId(Utils.getNanoSuffix());

            // Particles, like effects and doodles, stay in float seconds and are compared with
            // sceneEndTime directly.
            particleInfo.setTimeline(sourceParticleInfo.getTimelineStart() * speed, sourceParticleInfo.getTimelineEnd() * speed);
            particleInfo.offset(start);

            if (sceneEndTime <= particleInfo.getTimelineStart()) {
                continue;
            }

            if (particleInfo.getTimelineEnd() > sceneEndTime) {
                particleInfo.setTimeline(particleInfo.getTimelineStart(), sceneEndTime);
            }

            if (particleInfo.getDuration() < 0.01f) {
                continue;
            }

            editDataHandler.addParticle(particleInfo);
        }
    }

    /**
     * Stores the instance by reference; it then serves as a template that addResources copies on
     * each application.
     */
    public void addCollage(CollageInfo collageInfo) {
        collageList.add(collageInfo);
    }

    public void addDoodle(DoodleInfo doodleInfo) {
        doodleList.add(doodleInfo);
    }

    public void addEffect(ExtEffectInfo extEffectInfo) {
        effectList.add(extEffectInfo);
    }

    public void addFilter(FilterInfo filterInfo) {
        filterList.add(filterInfo);
    }

    public void addMoInfo(MOInfo moInfo) {
        moList.add(moInfo);
    }


    public void addParticle(ParticleInfo particleInfo) {
        particleList.add(particleInfo);
    }

    public void addSticker(StickerInfo stickerInfo) {
        stickerList.add(stickerInfo);
    }

    public void addWordInfo(WordInfoExt wordInfoExt) {
        wordInfoList.add(wordInfoExt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Rebinds at most one effect copy to a new collage copy. The first effect that has a
     * picture-in-picture media object, an EffectsTag whose pipId equals the source collage id, and
     * a start time inside the collage copy's [start, end) range in seconds gets the copy's media
     * object and id. Example: a collage copy running 2000-5000 ms catches an effect starting at 3
     * s but not one starting at 5 s.
     */
    private void effectBindCollage(int collageId, CollageInfo collageInfo, ArrayList<ExtEffectInfo> extEffectInfoList) {
        for (EffectInfo effectInfo : extEffectInfoList) {
            if (null == ((ExtEffectInfo) effectInfo).getPIPMediaobject()) continue;

            Object tag = effectInfo.getTag();
            if (!(tag instanceof EffectsTag)) {
                continue;
            }

            EffectsTag effectsTag = (EffectsTag) tag;
            if (effectsTag.getPipId() != collageId) {
                continue;
            }

            if ((effectInfo.getStartTime() < Utils.intMillisToSeconds(collageInfo.getStart()) || effectInfo.getStartTime() >= Utils.intMillisToSeconds(collageInfo.getEnd()))) {

                continue;
            }

            ((ExtEffectInfo) effectInfo).setPIPMediaobject(collageInfo.getMediaObject());
            ((EffectsTag) tag).setPipId(collageInfo.getId());
            // Stopping at the first match means a second effect tied to the same collage keeps the
            // source collage's media object.
            break;
        }
    }

    /**
     * The same markId and scene identifier always give the same id, which is how every resource
     * copied for one scene shares a theme id.
     */
    public int getThemeId(String sceneId) {
        return (markId + sceneId).hashCode();
    }

    public PackTimeLine getTimeLine() {
        return timeLine;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field. The lists are replaced with new ones built by each type's
     * CREATOR.
     */
    public void readFromParcel(Parcel source) {
        width = source.readFloat();
        height = source.readFloat();

        markId = source.readString();

        scene = source.readParcelable(Scene.class.getClassLoader());
        timeLine = source.readParcelable(PackTimeLine.class.getClassLoader());

        collageList = source.createTypedArrayList(CollageInfo.CREATOR);
        filterList = source.createTypedArrayList(FilterInfo.CREATOR);
        effectList = source.createTypedArrayList(ExtEffectInfo.CREATOR);

        stickerList = source.createTypedArrayList(StickerInfo.CREATOR);
        wordInfoList = source.createTypedArrayList(WordInfoExt.CREATOR);
        doodleList = source.createTypedArrayList(DoodleInfo.CREATOR);
        moList = source.createTypedArrayList(MOInfo.CREATOR);
        particleList = source.createTypedArrayList(ParticleInfo.CREATOR);

        groupId = source.readInt();
    }

    /**
     * Transfers the template scene's look onto targetScene. This covers the scene tag, the
     * background or background color and the transition. From the first media of each scene it
     * also carries the in and out animations, beauty, mask, chroma key, alpha, effects and
     * filters, plus a show rectangle refitted to the target media's aspect.
     */
    private void sceneResources(Scene scene, Scene targetScene, int themeId) {

        Object sceneTag = targetScene.getTag();

        // A tag of any other type is left untouched and gets no theme id.
        if (sceneTag == null) {
            ExtSceneParam param = new ExtSceneParam();
            targetScene.setTag(param);
            param.setThemeId(themeId);
        } else if (sceneTag instanceof ExtSceneParam) {
            ((ExtSceneParam) sceneTag).setThemeId(themeId);
        }

        MediaObject mediaObject0 = scene.getBackground();

        if (mediaObject0 != null) {
            // The background is copied so the target does not share the template's media object;
            // an existing VideoOb tag is kept, otherwise one is built from the media path.
            mediaObject0 = mediaObject0.copy();

            VideoOb videoOb = null;
            if (mediaObject0.getTag() instanceof VideoOb) {
                videoOb = (VideoOb) mediaObject0.getTag();
            } else {
                videoOb = VideoOb.createVideoOb(mediaObject0.getMediaPath());
                mediaObject0.setTag(videoOb);
            }

            videoOb.setThemeId(themeId);

            targetScene.setBackground(mediaObject0);
        } else {

            int bColor = scene.getBackgroundColor();

            // With no background media, the color is transferred only when it equals this
            // constant; any other color leaves the target's background unchanged.
            if (-0x1000000 == bColor) {
                targetScene.setBackground(bColor);
            }
        }

        Transition transition = scene.getTransition();

        if (transition != null) {
            transition = transition.copy();

            TransitionTagInfo transitionTagInfo = null;

            if (transition.getTag() instanceof TransitionTagInfo) {
                transitionTagInfo = (TransitionTagInfo) transition.getTag();
            } else {
                transitionTagInfo = new TransitionTagInfo();
                transition.setTag(transitionTagInfo);
            }
            transitionTagInfo.setThemeId(themeId);

            targetScene.setTransition(transition);
        }

        // Only the first media of each scene is styled; if either slot is null nothing below runs,
        // though the tag, background and transition have already been applied.
        MediaObject sourceMediaObject = scene.getAllMedia().get(0);
        MediaObject targetMediaObject = targetScene.getAllMedia().get(0);

        if (null == sourceMediaObject || null == targetMediaObject) {
            return;
        }

        VideoOb videoOb = null;
        if (targetMediaObject.getTag() instanceof VideoOb) {
            videoOb = (VideoOb) targetMediaObject.getTag();
        } else {
            // Without a VideoOb, the target gets a new one built from its trim range before any
            // animation info is attached.
            videoOb = new VideoOb(targetMediaObject.getTrimStart(), targetMediaObject.getTrimEnd(), targetMediaObject.getTrimStart(), targetMediaObject.getTrimEnd(), targetMediaObject.getTrimStart(),
                    targetMediaObject.getTrimEnd(), 0, null, 1);
            targetMediaObject.setTag(videoOb);
        }

        VideoOb videoOb2 = null;
        if (sourceMediaObject.getTag() instanceof VideoOb) {
            videoOb2 = (VideoOb) sourceMediaObject.getTag();
        }

        // The code pairs slot 1 with the in and group AnimInfo and slot 2 with the out AnimInfo.
        SimpleAnimation animation = sourceMediaObject.getAnimation(1);
        if (null != animation) {
            if (videoOb2 != null) {
                AnimInfo animInfo = videoOb2.getInAnimInfo();
                if (null != animInfo) {
                    // setThemeId is applied to the source's AnimInfo before it is copied, so the
                    // template's info also carries the latest theme id.
                    animInfo.setThemeId(themeId);
                    videoOb.setInAnimInfo(animInfo.copy());
                }

                animInfo = videoOb2.getGroupAnimInfo();
                if (null != animInfo) {
                    animInfo.setThemeId(themeId);
                    videoOb.setGroupAnimInfo(animInfo.copy());
                }
            }

            // The animation is set on the target even when the source has no VideoOb; in that case
            // no AnimInfo is carried over.
            targetMediaObject.setAnimation(1, animation.getAnimId(), animation.getDuration());
        }

        animation = sourceMediaObject.getAnimation(2);
        if (null != animation) {
            if (null != videoOb2) {

                AnimInfo animInfo = videoOb2.getOutAnimInfo();
                if (null != animInfo) {
                    animInfo.setThemeId(themeId);
                    videoOb.setOutAnimInfo(animInfo.copy());
                }
            }

            targetMediaObject.setAnimation(2, animation.getAnimId(), animation.getDuration());
        }

        BeautyValue beautyValue = sourceMediaObject.getBeautyValue();
        if (null != beautyValue) {
            // The beauty value is assigned without a copy, unlike the mask and chroma key below,
            // so both media objects refer to the same instance.
            targetMediaObject.setBeautyValue(beautyValue);
        }

        MaskObject maskObject = sourceMediaObject.getMaskObject();
        if (null != maskObject) {
            targetMediaObject.setMaskObject(maskObject.copy());
        }

        VisualFilterConfig.ChromaKey chromaKey = sourceMediaObject.getChromaKey();
        if (null != chromaKey) {
            targetMediaObject.setChromaKey(chromaKey.copy());
        }

        targetMediaObject.setAlpha(sourceMediaObject.getAlpha());

        ArrayList<EffectInfo> effectInfos = sourceMediaObject.getEffectInfos();
        // An empty source list leaves the target's own effects in place rather than clearing them.
        if (!effectInfos.isEmpty()) {
            ArrayList<EffectInfo> tempEffectInfos = new ArrayList<>();
            for (EffectInfo item : effectInfos) {
                tempEffectInfos.add(item.copy());
            }
            targetMediaObject.setEffectInfos(tempEffectInfos);
        }

        List<VisualFilterConfig> filterConfigs = sourceMediaObject.getFilterList();

        if (!filterConfigs.isEmpty()) {
            VisualFilterConfig filterConfig = null;
            for (VisualFilterConfig item : filterConfigs) {
                // A filter rejected with InvalidArgumentException is skipped, and the remaining
                // filters are still applied.
                try {
                    filterConfig = item.copy();
                    targetMediaObject.changeFilter(filterConfig);
                } catch (InvalidArgumentException e) {
                }
            }
        }

        // The show rectangle is normalized, so scaling it by width and height gives the source
        // area's real aspect, lRatio. vRatio is the target media's aspect, taken from its clip
        // rectangle when one is set. One side is stretched so the target keeps its aspect and
        // covers the area, centred on the source rectangle. Example: frame 1080x1920 and rectangle
        // 0,0,1,0.5 give 1080/960 = 1.125; a 1920x1080 target gives 1.778, so the width becomes
        // 1.58 and the result is -0.29,0,1.29,0.5.
        RectF rectF = sourceMediaObject.getShowRectF();
        float lWidth = rectF.width() * width;
        float lHeight = rectF.height() * height;
        float lRatio = lWidth / lHeight;

        float vRatio = 0;
        RectF clipRectF = targetMediaObject.getClipRectF();
        if (clipRectF.isEmpty()) {
            vRatio = targetMediaObject.getWidth() * 1.0f / targetMediaObject.getHeight();
        } else {
            vRatio = clipRectF.width() / clipRectF.height();
        }

        float newWidth = 0;
        float newHeight = 0;

        if (vRatio > lRatio) {
            newWidth = vRatio / lRatio * rectF.width();
            newHeight = rectF.height();
        } else {
            newWidth = rectF.width();
            newHeight = lRatio / vRatio * rectF.height();
        }

        newWidth /= 2;
        newHeight /= 2;

        targetMediaObject.setShowRectF(new RectF(rectF.centerX() - newWidth, rectF.centerY() - newHeight, rectF.centerX() + newWidth, rectF.centerY() + newHeight));
        targetMediaObject.setShowAngle(sourceMediaObject.getShowAngle());
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Restyles an existing scene with this pack. source receives the template look and all
     * overlays, stretched by source duration over template duration and clipped at themeEndTime.
     * Example: a 6 s source and a 3 s template give speed 2, so an overlay at 1-2 s lands at 2-4 s
     * plus start. Nothing happens when either scene is null.
     */
    public void themeApply(EditDataHandler editDataHandler, Scene source, float themeEndTime, float start) {

        if (scene == null || source == null) {
            return;
        }

        if (TextUtils.isEmpty(source.identifier)) {
            source.identifier = "scene_" + Utils.randomToken();
        }

        int themeId = getThemeId(source.identifier);

        sceneResources(scene, source, themeId);

        addResources(editDataHandler, source, themeEndTime, start, source.getDuration() / scene.getDuration());
    }

    /**
     * Builds a new scene from a copy of the template, tags it with theme type 2 and places the
     * overlays at their original speed, shifted by start; the caller receives the copy.
     */
    public Scene themeFoot(EditDataHandler editDataHandler, float themeEndTime, float start) {
        Scene scene = this.scene.copy();

        if (TextUtils.isEmpty(scene.identifier)) {
            scene.identifier = "scene_" + Utils.randomToken();
        }

        int themeId = getThemeId(scene.identifier);

        // The theme type has to be set here because sceneResources, run later inside addResources,
        // only sets the theme id.
        Object sceneTag = scene.getTag();

        if (sceneTag == null) {
            ExtSceneParam param = new ExtSceneParam();
            scene.setTag(param);
            param.setThemeId(themeId);
            param.setThemeType(2);
        } else if (sceneTag instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) sceneTag;
            param.setThemeId(themeId);
            param.setThemeType(2);
        }

        addResources(editDataHandler, scene, themeEndTime, start, 1.0f);
        return scene;
    }

    /**
     * Works like themeFoot but uses theme type 1 and no shift, so the overlays keep their template
     * times from 0.
     */
    public Scene themeHead(EditDataHandler editDataHandler, float themeEndTime) {
        Scene scene = this.scene.copy();

        if (TextUtils.isEmpty(scene.identifier)) {
            scene.identifier = "scene_" + Utils.randomToken();
        }

        int themeId = getThemeId(scene.identifier);

        Object sceneTag = scene.getTag();

        if (sceneTag == null) {
            ExtSceneParam param = new ExtSceneParam();
            scene.setTag(param);
            param.setThemeId(themeId);
            param.setThemeType(1);
        } else if (sceneTag instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) sceneTag;
            param.setThemeId(themeId);
            param.setThemeType(1);
        }

        addResources(editDataHandler, scene, themeEndTime, 0f, 1.0f);
        return scene;

    }

    /**
     * This order defines the Parcel layout that readFromParcel mirrors: size, markId, scene,
     * timeline, the eight lists, then groupId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeString(markId);

        dest.writeParcelable(scene, flags);
        dest.writeParcelable(timeLine, flags);

        dest.writeTypedList(collageList);
        dest.writeTypedList(filterList);
        dest.writeTypedList(effectList);

        dest.writeTypedList(stickerList);
        dest.writeTypedList(wordInfoList);
        dest.writeTypedList(doodleList);
        dest.writeTypedList(moList);
        dest.writeTypedList(particleList);

        dest.writeInt(groupId);
    }

    public static final Creator<MaterialPackItem> CREATOR = new Creator<MaterialPackItem>() {
        @Override
        public MaterialPackItem createFromParcel(Parcel source) {
            return new MaterialPackItem(source);
        }

        @Override
        public MaterialPackItem[] newArray(int size) {
            return new MaterialPackItem[size];
        }
    };

    /**
     * Restores every field through readFromParcel, so markId comes from the Parcel rather than
     * from the hash computed in the other constructor.
     */
    public MaterialPackItem(Parcel source) {
        readFromParcel(source);
    }
}
