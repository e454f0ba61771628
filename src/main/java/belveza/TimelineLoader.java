/*
 * Feeds editor model objects into one destination: a TimelineSink when the loader was built with
 * one, otherwise the EnhanceVideoEditor's data sources. Every add method ends in addObject, which
 * drops nulls and picks the destination, and isBound reports which destination is in use so
 * effects and caption factories can be built to match. addVisualsAndPips records the latest end
 * time of the main visuals in maxTimelineTo, and addMvObjects reads that value to stretch untimed
 * audio, so the visuals must be loaded first for the stretch to happen. addAllObjects and
 * addVisualsAndPips fix the order in which each group of objects is added.
 */
package belveza;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.CoreHelper;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionPagObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.MosaicEffect;

import app.theme.ThemeConfig;
import app.theme.ThemeConfigParser;
import timeline.TimelineSink;
import captionseo.CaptionSeoFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimelineLoader {
    public EnhanceVideoEditor editor;
    public TimelineSink sink;
    /**
     * Largest getTimelineTo among the visuals last passed to addVisualsAndPips; it stays 0 until
     * that runs, and while it is 0 addMvObjects leaves untimed audio as it is.
     */
    public int maxTimelineTo;

    /**
     * Editor-backed loader: sink stays null, so addObject calls editor.addDataSource and isBound
     * returns false.
     */
    public TimelineLoader(EnhanceVideoEditor editor) {
        this.editor = editor;
    }

    /**
     * Sink-backed loader: editor stays null, every add goes to the sink and isBound returns true.
     */
    public TimelineLoader(TimelineSink sink) {
        this.sink = sink;
    }

    public int getTimelineEnd() {
        return maxTimelineTo;
    }

    /**
     * Theme ID 0 builds a fresh ThemeConfig filled from the blend effect list, and any other ID
     * asks CoreHelper for the current MV config. If that config or its media list is null, only
     * the lead subtitle, lead background and animation lists are added.
     */
    public final void addMvObjects(int themeID, List<M> videoList, boolean hasAni, int maxVideoDuration, boolean videoFilter, List<BlendEffectObject> list, List<BlendVisualM> leadSubtitleList, List<BlendVisualM> leadBackgroundList, List<AnimationEffects> animationEffectsList, List<VisualFilterConfig> filterList) {
        ThemeConfig themeConfig;
        if (themeID == 0) {
            themeConfig = new ThemeConfig();
            ThemeConfigParser.getInstance().importBlendEffects(themeConfig, list);
        } else {
            themeConfig = CoreHelper.getCurrentMV(themeID);
        }

        if (themeConfig != null) {
            // The MV objects are appended to videoList and the loop then walks the whole list, so
            // objects the caller had already put in videoList are added and filtered together with
            // the MV objects.
            ArrayList<M> mvList = themeConfig.toMediaObjects(true, hasAni, maxVideoDuration);
            if (mvList != null) {
                videoList.addAll(mvList);
                for (M object : videoList) {
                    if (object instanceof AudioObject) {
                        // 未设置时间线的音频铺满整个时间线
                        if (maxTimelineTo > 0 && object.getTimelineFrom() == object.getTimelineTo() && object.getTimelineTo() == 0) {
                            // Audio whose start and end are both 0 counts as untimed and is
                            // stretched over the whole timeline. For example, with visuals ending
                            // at 12000, an audio at 0..0 becomes 0..12000, while one at 0..5000
                            // keeps its range.
                            object.setTimelineRange(0, maxTimelineTo);
                        }
                    }
                    addObject(object);
                }
                // Filters are applied after the objects are handed over and change those same
                // objects.
                applyFilters(videoFilter, videoList, filterList);
            }
        }

        // The lead subtitles, lead backgrounds and animation effects are added even when no theme
        // config was found, and always after the MV objects.
        for (BlendVisualM object : leadSubtitleList) {
            addObject(object);
        }
        for (BlendVisualM object : leadBackgroundList) {
            addObject(object);
        }
        for (AnimationEffects object : animationEffectsList) {
            addObject(object);
        }
    }

    /**
     * The doodle object is added first, then the preview size is set and the config refreshed. The
     * Doodle branch of addPipList repeats these same three steps.
     */
    public final void applyDoodle(Doodle doodle, float width, float height) {
        addObject(doodle.getDoodleObject());
        doodle.setPreviewSize(width, height);
        doodle.refreshConfig(true);
    }

    public final void addImageIfValid(ImageObject object) {
        // Only images with a positive span get through. A range such as 3000..3000 or a reversed
        // range is dropped. All image list paths pass through here.
        if (object.getTimelineFrom() < object.getTimelineTo()) {
            addObject(object);
        }
    }

    /**
     * This is the single output point, so callers may pass getter results without checking them. A
     * set sink always takes priority over the editor.
     */
    public void addObject(M insertObject) {
        if (insertObject == null) {
            return;
        }

        if (sink != null) {
            sink.addObject(insertObject);
        } else {
            editor.addDataSource(insertObject);
        }
    }

    public final void addMediaObject(MediaObject media, float width, float height, BaseVirtual baseVirtual, BaseVirtualView baseVirtualView, boolean userCallBackGround) {
        // The media's own insert object is added only when its internal object has no group.
        if (media.getInternalObj().getGroup() == null) {
            addObject(media.getInternalObj().getInsertObject());
        }

        // Mask captions are handled only when userCallBackGround is true. The main media in
        // addVisualsAndPips pass false and picture-in-picture media pass true.
        if (userCallBackGround) {
            MaskObject maskObj = media.getMaskObject();
            if (maskObj != null) {
                CaptionExtObject caption = maskObj.getCaption();
                if (caption != null) {
                    try {
                        caption.setVirtualVideo(baseVirtual, baseVirtualView);
                        caption.setTimeline(media.getTimelineFrom(), media.getTimelineTo());
                    } catch (InvalidArgumentException ignored) {
                    }
                    // The float preview size is truncated, so 1080.7 becomes 1080. The third
                    // argument is true only for an editor-backed loader.
                    addCaptionSeo(CaptionSeoFactory.create(caption, new BaseVirtual.Size((int) width, (int) height), !isBound(), true));
                }
            }
        }

        Doodle doodle = media.getDoodle();
        if (doodle != null) {
            applyDoodle(doodle, width, height);
        }
    }

    public final void addCaptionSeo(CaptionSeo captionSeo) {
        // A root group, when present, stands in for its parts and is the only object added.
        // Otherwise the mask caption images, the caption images and the labels are added in that
        // order, with the images filtered by addImageIfValid.
        MGroup group = captionSeo.getRootGroup();
        if (group != null) {
            addObject(group);
        } else {
            addImageList(captionSeo.getMaskCaption());
            addImageList(captionSeo.getCaptionList());
            addLabelList(captionSeo.getLabelObjectList());
        }
    }

    public final void addAudioList(List<AudioObject> audioList) {
        // A null list is ignored, but a null element is still passed to addObject, which drops it.
        if (audioList == null) {
            return;
        }
        for (AudioObject object : audioList) {
            addObject(object);
        }
    }

    public void applyDoodles(List<Doodle> doodleList, float width, float height) {
        // doodleList must not be null. Each doodle goes through applyDoodle in list order.
        for (Doodle doodle : doodleList) {
            applyDoodle(doodle, width, height);
        }
    }

    public final void addPipList(List<Pip> pipList, float width, float height, BaseVirtual baseVirtual, BaseVirtualView baseVirtualView) {
        // The first matching instanceof branch wins, so the order of the checks decides how a pip
        // that matches several types is handled. PEImageObject pips are unwrapped to their
        // internal MediaObject.
        for (Pip pip : pipList) {
            if (pip instanceof PEImageObject) {
                addMediaObject(((PEImageObject) pip).getInternal(),
                        width, height, baseVirtual, baseVirtualView, true);
            } else if (pip instanceof MediaObject) {
                addMediaObject((MediaObject) pip, width, height, baseVirtual, baseVirtualView, true);
            } else if (pip instanceof CaptionLiteObject) {
                CaptionLiteObject captionLite = ((CaptionLiteObject) pip);
                List<? extends ImageObject> imageObjectList = captionLite.getBindInternalObject();
                List<AudioObject> audioObjectList = captionLite.getBindInternalAudioList();

                addImageList(imageObjectList);
                addAudioList(audioObjectList);
            } else if (pip instanceof CaptionPagObject) {
                ImageObject object = ((CaptionPagObject) pip).getBindInternalObject();
                addImageIfValid(object);
            } else if (pip instanceof CaptionObject) {
                CaptionObject captionObject = (CaptionObject) pip;

                // Every list in the map is added and the keys are not used. Each image is filtered
                // by addImageIfValid.
                Map<String, List<SEO>> captionList = captionObject.getBindInternalObject();

                for (Map.Entry<String, List<SEO>> item : captionList.entrySet()) {
                    List<SEO> list = item.getValue();
                    addImageList(list);
                }
            } else if (pip instanceof CaptionExtObject) {
                CaptionSeo captionExtObject = ((CaptionExtObject) pip).getBindInternalObject();
                addCaptionSeo(captionExtObject);
            } else if (pip instanceof DewatermarkObject) {
                // For a dewatermark, a mosaic bind object contributes its blend visual and an
                // AnimationEffects is added directly. Any other kind of bind object is skipped.
                Object obj = pip.getBindObject();
                if (obj instanceof MosaicEffect) {
                    BlendVisualM blendVisualM = ((MosaicEffect) obj).getBlendVisual();
                    addObject(blendVisualM);
                } else if (obj instanceof AnimationEffects) {
                    addObject((AnimationEffects) obj);
                }
            } else if (pip instanceof EffectInfo) {
                Object obj = pip.getBindObject();
                if (obj instanceof EffectResource) {
                    EffectResource effect = (EffectResource) obj;
                    M object = effect.getInsertAtImp();
                    addObject(object);

                }
            } else if (pip instanceof EffectMultiple) {
                Object bind = pip.getBindObject();
                // Each element is cast to EffectResource, so the bound list may hold only those.
                // The insert objects are added in index order.
                if (bind instanceof List) {
                    List list = (List) bind;
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        EffectResource effect = (EffectResource) list.get(i);
                        M object = effect.getInsertAtImp();
                        addObject(object);
                    }
                }
            } else if (pip instanceof Particle) {
                Particle particle = (Particle) pip;
                // The particle effect is built with the loader's binding mode, the same as in
                // addVisualsAndPips.
                addObject(particle.getEffect(isBound()));
            } else if (pip instanceof Doodle) {
                Doodle doodle = ((Doodle) pip);
                addObject(doodle.getDoodleObject());
                doodle.setPreviewSize(width, height);
                doodle.refreshConfig(true);
            } else {
                new StringBuilder().append("addPipList: ").append(pip);
            }
        }
    }

    public void addAudioLists(List<AudioObject> soundList, List<AudioObject> audioList) {
        // The sound list is added before the audio list. Both lists must be non-null.
        for (AudioObject audioObject : soundList) {
            addObject(audioObject);
        }
        for (AudioObject audioObject : audioList) {
            addObject(audioObject);
        }
    }

    /**
     * Fixed add order: visuals, particles, front effects, main media (without mask captions), back
     * effects, picture-in-picture items, and finally the custom draw object when it is present.
     */
    public void addVisualsAndPips(List<VisualM> list, List<AnimationEffects> front, List<MediaObject> mainMedia, List<AnimationEffects> back, CustomDrawM customDrawM, List<Particle> particles, List<Pip> pipList, float width, float height, BaseVirtual baseVirtual, BaseVirtualView baseVirtualView) {
        int timelineTo = 0;
        for (VisualM object : list) {
            addObject(object);
            timelineTo = Math.max(object.getTimelineTo(), timelineTo);
        }
        // The field is overwritten rather than merged with its earlier value. Visuals ending at
        // 4000 and 9000 give 9000, and an empty list resets it to 0.
        maxTimelineTo = timelineTo;

        for (Particle particle : particles) {
            addObject(particle.getEffect(isBound()));
        }

        for (AnimationEffects effect : front) {
            addObject(effect);
        }

        for (MediaObject media : mainMedia) {
            addMediaObject(media, width, height, baseVirtual, baseVirtualView, false);
        }

        for (AnimationEffects effect : back) {
            addObject(effect);
        }

        addPipList(pipList, width, height, baseVirtual, baseVirtualView);

        if (customDrawM != null) {
            addObject(customDrawM);
        }
    }

    public void addAllObjects(boolean mvFirst, int mvId, boolean mvAudioMuted, int videoDuration, List<M> videoList, boolean videoFilter, List<BlendEffectObject> list, List<VisualFilterConfig> filterList, List<AnimationEffects> animationEffectsList, List<BlendVisualM> blendM1List, List<BlendVisualM> blendM2List, List<Object> captionObjectList, List<TransitionObject> layoutList, List<MediaObject> mediaObjectList, List<MediaObject> cutoutList) {
        // mvFirst only decides whether the MV objects go before or after the captions. Layouts,
        // media and cutouts always follow both.
        if (mvFirst) {
            addMvObjects(mvId, videoList, mvAudioMuted, videoDuration, videoFilter, list, blendM1List, blendM2List, animationEffectsList, filterList);
            addSeoList(captionObjectList);
        } else {
            addSeoList(captionObjectList);
            addMvObjects(mvId, videoList, mvAudioMuted, videoDuration, videoFilter, list, blendM1List, blendM2List, animationEffectsList, filterList);
        }

        for (TransitionObject photoLayout : layoutList) {
            addObject(photoLayout);
        }

        for (MediaObject object : mediaObjectList) {
            // Media and cutouts add only their insert object. Unlike addMediaObject, this skips
            // the group check, mask captions and doodles.
            addObject(object.getInsertAtImp());
        }

        for (MediaObject object : cutoutList) {
            addObject(object.getInsertAtImp());
        }
    }

    public void applyFilters(boolean videoFilter, List<M> videoList, List<VisualFilterConfig> filterList) {
        // Nothing happens unless filtering is on and the list is non-empty. filterList must then
        // be non-null.
        if (videoFilter && videoList != null && videoList.size() > 0) {
            for (M mediaObject : videoList) {
                if (mediaObject instanceof VisualM) {
                    VisualM m = (VisualM) mediaObject;

                    for (int i = 0; i < filterList.size(); i++) {
                        VisualFilterConfig filterConfig = filterList.get(i);
                        // Every VisualM gets all filters in list order. The third argument is true
                        // only for the first filter, and addFilterTypeFinished follows once per
                        // object even when filterList is empty. Objects that are not VisualM are
                        // left unchanged.
                        m.addFilterType(filterConfig.getId(), filterConfig.build(), i == 0);
                    }
                    m.addFilterTypeFinished();
                }
            }
        }
    }

    public final void addLabelList(List<LabelObject> labelObjectList) {
        if (labelObjectList == null) {
            return;
        }

        for (LabelObject object : labelObjectList) {
            addObject(object);
        }
    }

    public boolean isBound() {
        // True exactly when a sink was given. Particle effects receive this flag, and the caption
        // factory receives its negation.
        return sink != null;
    }

    public final void addImageList(List<? extends ImageObject> imageObjectList) {
        // A null list is ignored, and each image still has to pass the timeline span check.
        if (imageObjectList == null) {
            return;
        }

        for (ImageObject object : imageObjectList) {
            addImageIfValid(object);
        }
    }

    public final void addSeoList(List<Object> captionObjectList) {
        if (captionObjectList == null) {
            return;
        }

        // The list may mix types. SEO items are tested first and go through the span check,
        // CaptionSeo items go through addCaptionSeo, and any other type is skipped.
        for (Object object : captionObjectList) {
            if (object instanceof SEO) {
                SEO seo = (SEO) object;
                addImageIfValid(seo);
            } else if (object instanceof CaptionSeo) {
                addCaptionSeo((CaptionSeo) object);
            }
        }
    }
}
