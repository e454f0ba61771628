/*
 * Hands timeline model objects to one destination: a DataSink when built with one, otherwise the
 * EnhanceVideoEditor, chosen in addObject, which ignores null. The other methods unpack themes,
 * media, captions, pips, effects and audio into those objects and pass them on in a fixed order,
 * which is the order the destination receives them. addVisuals records timelineEnd, and
 * addMvObjects reads it to stretch audio that has no range, so that stretching needs addVisuals to
 * have run first. Several calls pass hasSink() along, so built particle effects and mask captions
 * depend on the destination.
 */
package timeline;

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
import com.alvaza.models.internal.MosaicFilter;

import captionmask.CaptionMaskBuilder;
import datasink.DataSink;
import app.theme.ThemeParser;
import app.theme.ThemeProject;

import java.util.Objects;

import java.util.List;
import java.util.Map;

public class TimelineFeeder {
    /**
     * Each constructor sets only one of editor and sink, leaving the other null; addObject uses
     * the sink whenever it is non-null.
     */
    public EnhanceVideoEditor editor;
    /**
     * Latest getTimelineTo in the dataList of the last addVisuals call, 0 before that;
     * addMvObjects uses it only when positive.
     */
    public int timelineEnd;
    public DataSink sink;

    public TimelineFeeder(EnhanceVideoEditor editor) {
        this.editor = editor;
    }

    public TimelineFeeder(DataSink sink) {
        this.sink = sink;
    }

    public int getTimelineEnd() {
        return timelineEnd;
    }

    /**
     * An mvFrameId of 0 builds a fresh ThemeProject from effectList, and any other id looks up the
     * current theme. A null theme skips the theme objects but not the blend and app lists at the
     * end.
     */
    public final void addMvObjects(int mvFrameId, List<M> dataList, boolean doPlay, int themeFrameId, boolean hasherFilter,
                                   List<AnimationEffects> effectList, List<BlendVisualM> blendList, List<BlendVisualM> blendList2,
                                   List<AnimationEffects> appList, List<VisualFilterConfig> filterList) {
        ThemeProject r = null;
        if (0 == mvFrameId) {
            r = new ThemeProject();
            ThemeParser.getInstance().parseBlendEffects(r, effectList);
        } else {
            r = CoreHelper.getCurrentMV(mvFrameId);
        }
        if (null != r) {
            List<M> projDataList = r.buildMediaObjects(true, doPlay, themeFrameId);
            if (null != projDataList) {
                // The theme objects are appended to the caller's dataList, and the loop walks the
                // whole list. Entries already in dataList are therefore added too, and filters
                // later apply to all of them.
                dataList.addAll(projDataList);
                for (M obj : dataList) {
                    if (obj instanceof AudioObject) {
                        // 没有时间范围的音频铺满整个时间线
                        if (timelineEnd > 0 && obj.getTimelineFrom() == obj.getTimelineTo() && obj.getTimelineTo() == 0) {
                            obj.setTimelineRange(0, timelineEnd);
                        }
                    }
                    addObject(obj);
                }
                applyFilters(hasherFilter, dataList, filterList);
            }
        }
        // These lists are added whether or not a theme was found, so none of them may be null.
        for (BlendVisualM e : blendList) {
            addObject(e);
        }
        for (BlendVisualM e : blendList2) {
            addObject(e);
        }
        for (AnimationEffects e : appList) {
            addObject(e);
        }
    }

    /**
     * The doodle's object reaches the destination first; then its preview size is set and its
     * config refreshed.
     */
    public final void addDoodle(Doodle d, float w1, float h1) {
        addObject(d.getDoodleObject());
        d.setPreviewSize(w1, h1);
        d.refreshConfig(true);
    }

    /**
     * Objects whose start is not below their end are dropped; addImageObjects and the SEO branch
     * of addSeoList both pass through this check.
     */
    public final void addImageObject(ImageObject o) {
        if (o.getTimelineFrom() < o.getTimelineTo()) {
            addObject(o);
        }
    }

    public void addObject(M o) {
        if (null != o) {
            if (hasSink()) {
                sink.addDataSource(o);
            } else {
                editor.addDataSource(o);
            }
        }
    }

    /**
     * The media's modal is added only when its internal object has no owner. With loadMask, a mask
     * caption is bound to the virtual video and to the media's time range, then built at w x h
     * truncated to int. An InvalidArgumentException from the binding is dropped and the build
     * still runs.
     */
    public final void addMediaObject(MediaObject mo, float w, float h, BaseVirtual virtual, BaseVirtualView view, boolean loadMask) {
        if (null == mo.getInternalObj().getOwner()) {
            addObject(mo.getInternalObj().getModal());
        }
        if (loadMask) {
            MaskObject maskObj = mo.getMaskObject(); // 遮罩显示字幕 。
            if (null != maskObj) {
                CaptionExtObject captionExtObject = maskObj.getCaption();
                if (null != captionExtObject) {
                    try {
                        captionExtObject.setVirtualVideo(virtual, view);
                        captionExtObject.setTimeline(mo.getTimelineFrom(), mo.getTimelineTo());
                    } catch (InvalidArgumentException e) { }
                    addCaptionSeo(CaptionMaskBuilder.build(captionExtObject,
                            new BaseVirtual.Size((int) w, (int) h), !hasSink(), true));
                }
            }
        }
        // A doodle is added whatever loadMask is.
        Doodle d = mo.getDoodle();
        if (null != d) {
            addDoodle(d, w, h);
        }
    }

    /**
     * When a root group is present, only the group is added. Otherwise mask captions, caption
     * images and labels are added in that order; images pass the range check and null lists are
     * skipped.
     */
    public final void addCaptionSeo(CaptionSeo captionSeo) {
        final MGroup group = captionSeo.getRootGroup();
        if (null != group) {
            addObject(group);
        } else {
            addImageObjects(captionSeo.getMaskCaption());
            addImageObjects(captionSeo.getCaptionList());
            addLabelObjects(captionSeo.getLabelObjectList());
        }
    }

    public final void addAudioList(List<AudioObject> list) {
        if (null != list) {
            for (AudioObject ao : list) {
                addObject(ao);
            }
        }
    }

    /**
     * Unlike addAudioList, this needs a non-null list.
     */
    public void addDoodles(List<Doodle> list, float w, float h) {
        for (final Doodle doodle : list) {
            addDoodle(doodle, w, h);
        }
    }

    /**
     * Dispatches each pip on its runtime type, and the first matching branch wins, so a pip that
     * fits several types is handled only by the earliest check. Media pips load their mask
     * captions, unlike media added through addVisuals. Pips of unlisted types are not added.
     */
    public final void addPips(List<Pip> list, float w1, float h1, BaseVirtual virtual, BaseVirtualView view) {
        for (final Pip pip : list) {
            if (pip instanceof PEImageObject) {
                final PEImageObject peImageObject = (PEImageObject) pip;
                addMediaObject(peImageObject.getInternal(), w1, h1, virtual, view, true);
            } else if (pip instanceof MediaObject) {
                MediaObject mo = (MediaObject) pip;
                addMediaObject(mo, w1, h1, virtual, view, true);
            } else if (pip instanceof CaptionLiteObject) {
                final CaptionLiteObject captionPEObject = (CaptionLiteObject) pip;
                // Bound images go through the range check; bound audio is added without one.
                final List<ImageObject> imageObjectList = captionPEObject.getBindInternalObject();
                final List<AudioObject> audioObjects = captionPEObject.getBindInternalAudioList();
                addImageObjects(imageObjectList);
                addAudioList(audioObjects);
            } else if (pip instanceof CaptionPagObject) {
                final CaptionPagObject maskPagObject = (CaptionPagObject) pip;
                final ImageObject pngObject = maskPagObject.getBindInternalObject();
                addImageObject(pngObject);
            } else if (pip instanceof CaptionObject) {
                CaptionObject captionObject = (CaptionObject) pip;
                final Map<String, List<SEO>> imageObjectListMap = captionObject.getBindInternalObject();
                // Every list in the map is added, in the map's iteration order.
                for (Map.Entry<String, List<SEO>> entry : imageObjectListMap.entrySet()) {
                    addImageObjects(entry.getValue());
                }
            } else if (pip instanceof CaptionExtObject) {
                CaptionExtObject ce = (CaptionExtObject) pip;
                addCaptionSeo(ce.getBindInternalObject());
            } else if (pip instanceof DewatermarkObject) {
                DewatermarkObject filter = (DewatermarkObject) pip;
                Object object = filter.getBindObject();
                // Only a MosaicFilter's mask image or an AnimationEffects bind object is added;
                // the mask image goes straight to addObject and skips the range check.
                if (object instanceof MosaicFilter) {
                    MosaicFilter mosaicFilter = (MosaicFilter) object;
                    ImageObject imageObject = mosaicFilter.getMaskObject();
                    addObject(imageObject);
                } else if (object instanceof AnimationEffects) {
                    AnimationEffects animationEffects = (AnimationEffects) object;
                    addObject(animationEffects);
                }
            } else if (pip instanceof EffectInfo) {
                EffectInfo filter = (EffectInfo) pip;
                Object object = filter.getBindObject();
                if (object instanceof EffectResource) {
                    AnimationEffects animationEffects = ((EffectResource) object).getInsertAtImp();
                    addObject(animationEffects);
                }
            } else if (pip instanceof EffectMultiple) {
                EffectMultiple e = (EffectMultiple) pip;
                Object object = e.getBindObject();
                if (object instanceof List) {
                    // The bind object is cast to a list of EffectResource without checking its
                    // elements, and each resource's insert effect is added in list order.
                    List<EffectResource> e1 = (List<EffectResource>) object;
                    for (int i = 0, len = e1.size(); i < len; ++i) {
                        AnimationEffects animationEffects = e1.get(i).getInsertAtImp();
                        addObject(animationEffects);
                    }
                }
            }  else if (pip instanceof Particle) {
                Particle particle = (Particle) pip;
                addObject(particle.getEffect(hasSink()));
            }  else if (pip instanceof Doodle) {
                // Same steps as addDoodle, using the pip size.
                Doodle doodle = (Doodle) pip;

                addObject(doodle.getDoodleObject());
                doodle.setPreviewSize(w1, h1);
                doodle.refreshConfig(true);
            } else {
                Objects.toString(pip);
            }
        }
    }

    /**
     * All music is added before all sound effects; neither list may be null.
     */
    public void addAudioLists(List<AudioObject> musicList, List<AudioObject> effectList) {
        for (final AudioObject audioObject : musicList) {
            addObject(audioObject);
        }
        for (final AudioObject audioObject : effectList) {
            addObject(audioObject);
        }
    }

    public void addVisuals(List<VisualM> dataList, List<AnimationEffects> imageAnimationList,
                           List<MediaObject> mediaObjects, List<AnimationEffects> mediaObjectAnimationList,
                           CustomDrawM customDrawM, List<Particle> particles,
                           List<Pip> pipList, float w, float h, BaseVirtual virtual, BaseVirtualView view) {
        // timelineEnd is reset here and then taken only from dataList, so particles, animations,
        // media and pips never extend it, and an empty dataList leaves it 0.
        timelineEnd = 0;
        for (VisualM o : dataList) {
            addObject(o);
            timelineEnd = Math.max(o.getTimelineTo(), timelineEnd);
        }
        for (final Particle particle : particles) {
            addObject(particle.getEffect(hasSink()));
        }
        for (AnimationEffects o : imageAnimationList) {
            addObject(o);
        }

        for (final MediaObject mediaObject : mediaObjects) {
            // Media added here skip mask loading; masks load only for media that arrive as pips.
            addMediaObject(mediaObject, w, h, virtual, view, false);
        }

        for (AnimationEffects o : mediaObjectAnimationList) {
            addObject(o);
        }

        addPips(pipList, w, h, virtual, view);

        if (null != customDrawM) {
            addObject(customDrawM);
        }
    }

    public void addTrackGroups(boolean orderSeo, int mvFrameId, boolean doPlay, int themeFrameId, List<M> themeObjectList,
                               boolean hasherFilter, List<AnimationEffects> effectList, List<VisualFilterConfig> filterList, List<AnimationEffects> appList,
                               List<BlendVisualM> blendList, List<BlendVisualM> blendList2, List<?> vCaptionSeos,
                               List<TransitionObject> transitionAnimations, List<MediaObject> firstMediaObjectList, List<MediaObject> mediaObjectList) {
        // With orderSeo the theme objects go before the captions; otherwise the captions go first.
        // Transitions and the insert objects of firstMediaObjectList, then mediaObjectList, always
        // follow.
        if (orderSeo) {
            addMvObjects(mvFrameId, themeObjectList, doPlay, themeFrameId, hasherFilter, effectList, blendList, blendList2, appList, filterList);
            addSeoList(vCaptionSeos);
        } else {
            addSeoList(vCaptionSeos);
            addMvObjects(mvFrameId, themeObjectList, doPlay, themeFrameId, hasherFilter, effectList, blendList, blendList2, appList, filterList);

        }

        for (final TransitionObject transitionObject : transitionAnimations) {
            addObject(transitionObject);
        }

        for (final MediaObject mediaObject : firstMediaObjectList) {
            addObject(mediaObject.getInsertAtImp());
        }
        for (final MediaObject mediaObject : mediaObjectList) {
            addObject(mediaObject.getInsertAtImp());
        }
    }

    /**
     * Gives each VisualM in dataList every filter in list order, with the last argument true only
     * for the first filter. It then calls addFilterTypeFinished even when filterList is empty.
     * Non-visual objects are skipped, and nothing happens unless hasFilter is set.
     */
    public void applyFilters(boolean hasFilter, List<M> dataList, List<VisualFilterConfig> filterList) {
        if (hasFilter) {
            if (dataList != null && dataList.size() > 0) {
                for (M o : dataList) {
                    if (o instanceof VisualM) {
                        VisualM v = (VisualM) o;
                        for (int i = 0; i < filterList.size(); ++i) {
                            VisualFilterConfig config = filterList.get(i);
                            v.addFilterType(config.getId(), config.build(), i == 0);
                        }
                        v.addFilterTypeFinished();
                    }
                }
            }
        }
    }

    public final void addLabelObjects(List<LabelObject> labels) {
        if (null != labels) {
            for (LabelObject o : labels) {
                addObject(o);
            }
        }
    }

    public boolean hasSink() {
        return null != sink;
    }

    public final void addImageObjects(List<? extends ImageObject> captionList) {
        if (null != captionList) {
            for (final ImageObject imageObject : captionList) {
                addImageObject(imageObject);
            }
        }
    }

    /**
     * Takes a mixed list: SEO entries go through the image range check, CaptionSeo entries go
     * through addCaptionSeo, and other types are ignored.
     */
    public final void addSeoList(List<?> captionSeos) {
        if (null != captionSeos) {
            for (final Object seo : captionSeos) {
                if (seo instanceof SEO) {
                    final SEO seoObject = (SEO) seo;
                    addImageObject(seoObject);
                } else if (seo instanceof CaptionSeo) {
                    addCaptionSeo((CaptionSeo) seo);
                }
            }
        }
    }
}
