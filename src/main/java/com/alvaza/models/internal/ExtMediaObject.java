/*
 * Wraps one MediaObject with the render-time state the timeline needs: its virtual start and end,
 * effect resources keyed by their EffectInfo, the layer groups it is drawn into, optional HDR and
 * fog overlay layers, its audio objects and its extra-draw wiring. setVirtualLine and
 * classifyEffects fill the effect map from the media's effect list, using the virtual range to
 * place and clip each effect. registerExtraDraw subscribes this receiver on BroadcastHub to one
 * action per drawn layer. onReceive then hands each frame to the ExtraDrawFrameListener with a
 * play position. reset drops the groups and overlays and unsubscribes.
 */
package com.alvaza.models.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timeline.AudioFilterUtils;
import timeline.BroadcastHub;
import timeline.MediaRenderHelper;
import timeline.VideoCoreUtils;

/**
 * Extends BroadcastReceiver only so it can be registered on BroadcastHub for extra-draw frame
 * intents.
 */
public final class ExtMediaObject extends BroadcastReceiver {

    private final MediaObject mediaObject;
    /**
     * Copied in setSceneRect, so a caller's later change to its own Rect does not move this scene
     * area.
     */
    private Rect sceneRect = new Rect();

    private RectF showRectF;
    /**
     * Built by classifyEffects and setVirtualLine; the key is the media's EffectInfo, so an info
     * can have at most one resource.
     */
    private Map<EffectInfo, EffectResource> effectMap;
    /**
     * Defaults to the full unit rect, 0..1 on both axes; setCoreShowRectF stores a copy.
     */
    private RectF coreShowRectF = new RectF(0f, 0f, 1f, 1f);
    /**
     * Start and end of this media on the virtual timeline; createEffect offsets and clips effects
     * with them, and getDurationMs is their difference.
     */
    private float lineFromVirtual;
    private float lineToVirtual;

    private Rect layoutRect = new Rect();
    private MGroup mGroup;

    private transient List<AudioObject> audioObjects;
    private MGroup childGroup;
    private int mediaType = 0;
    private boolean ready = false;
    private Scene scene;
    private List<AnimationEffects> animationEffects, sceneAnimations;
    private ExtraDrawFrameListener extraDrawListener;
    private boolean extraDrawEnabled = false;
    private boolean needsRefresh = false;
    private boolean keepAspect = false;
    /**
     * Maps the hash of a group child's extra-draw action to that child; it is filled only in the
     * group branch of registerExtraDraw so onReceive can find which child a frame came from.
     */
    private SparseArray<VisualM> visualsByHash;
    /**
     * Overlay built from the media's HDR path; reset clears it, and while it is set it takes part
     * in filters and extra draw.
     */
    private transient ImageObject hdrImageObject;
    private transient ImageObject fogImageObject;
    /**
     * When set, isSimpleMedia reports false whatever the media holds.
     */
    private transient boolean skipCheck = false;
    private Rect clipRect;
    private Rect showRect;
    private int zOrder;
    private boolean hasAnimation;
    private boolean pipMode;
    /**
     * The timeline range in seconds (x from, y to), or null until set.
     */
    private PointF timelineRange;


    /**
     * Creates an instance wrapping the given media object.
     */
    public ExtMediaObject(MediaObject m) {
        effectMap = new HashMap<>();
        mediaObject = m;
        visualsByHash = new SparseArray<>();
    }

    /**
     * Gathers every image layer that filters and aspect ratio must reach, in a fixed order: the
     * bound layer, the HDR overlay, the fog overlay, then the bound list; absent ones are left
     * out, so the list may be empty.
     */
    private List<ImageObject> collectImageObjects() {
        ImageObject background = mediaObject.getBindedImageObject();
        List<ImageObject> list = new ArrayList<>();
        if (background != null) {
            list.add(background);
        }
        if (getHdrImageObject() != null) {
            list.add(getHdrImageObject());
        }
        if (getFogImageObject() != null) {
            list.add(getFogImageObject());
        }
        if (mediaObject.getBindedImageObjectList() != null) {
            list.addAll(mediaObject.getBindedImageObjectList());
        }
        return list;
    }

    /**
     * Empties the map in place, or creates it if it is null, so the classifyEffects loop can put
     * into it without a null check.
     */
    private void clearEffectMap() {
        if (effectMap == null) {
            effectMap = new HashMap<>();
        } else {
            effectMap.clear();
        }
    }

    /**
     * Rebuilds each effect's resource against the current virtual range; called from
     * setVirtualLine after the range changes.
     */
    private void rebuildEffects() {
        ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
        if (effectInfos == null) {
            return;
        }
        // the size is read every pass because out-of-range effects are removed from the list
        for (int i = 0; i < effectInfos.size(); i++) {
            EffectInfo effectInfo = effectInfos.get(i);
            // Drops the old resource first, so an info whose type is now null ends up with no
            // entry rather than a stale one.
            effectMap.remove(effectInfo);
            EffectResource effectResource;
            EffectType effectType = effectInfo.getEffectType();
            if (effectType == null) {
                continue;
            }
            // Types from SLOW to REVERSE by enum ordinal, both ends included, get a filterless
            // resource with id -1 whose times are the raw effect times, not shifted by
            // lineFromVirtual or clipped.
            if (effectType.ordinal() >= EffectType.SLOW.ordinal()
                    && effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                effectResource = new EffectResource(null, -1, 0,
                        effectInfo.getEffectType(), effectInfo.getStartTime(),
                        effectInfo.getEndTime(), null, 1);
            } else {
                // createEffect shifts the effect onto the virtual timeline and returns null when
                // nothing of it is left inside the range.
                effectResource = createEffect(effectInfo);
            }
            if (effectResource != null) {
                effectMap.put(effectInfo, effectResource);
            } else {
                // An effect that falls wholly outside the range is removed from the media's own
                // list, not only skipped, so later rebuilds no longer see it.
                mediaObject.getEffectInfos().remove(effectInfo);

            }
        }
    }


    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public boolean isExtraDrawEnabled() {
        return extraDrawEnabled;
    }


    public boolean isKeepAspect() {
        return keepAspect;
    }

    /*
 * test whether the video is played without any edits, effects or filters applied
 */
    public boolean isPlainVideo() {

        // Only a video can be plain; any image or other type returns false at the end.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            if (mediaObject.getMixFactor() != 100 || mediaObject.isAudioMute()) {
                return false;
            }

            ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
            if (effectInfos != null && effectInfos.size() != 0) {
                return false;
            }

            FlipType flipType = mediaObject.getFlipType();
            if (flipType != null && flipType != FlipType.FLIP_TYPE_NONE) {
                return false;
            }

            RectF clipRectF = mediaObject.getClipRectF();
            if (clipRectF != null && !clipRectF.isEmpty()) {
                return false;
            }

            // A changed speed or a trimmed duration counts as an edit, e.g. speed 1 but duration 8
            // against an intrinsic 10 returns false.
            if (mediaObject.getSpeed() != 1f
                    || mediaObject.getDuration() != mediaObject
                    .getIntrinsicDuration()) {
                return false;
            }

            if (mediaObject.getAngle() != 0) {
                return false;
            }

            // A null fit mode passes; only a mode other than keep-aspect-ratio fails.
            if (mediaObject.getAspectRatioFitMode() != null
                    && mediaObject.getAspectRatioFitMode() != AspectRatioFitMode.KEEP_ASPECTRATIO) {
                return false;
            }
            List<AnimationGroup> animationGroups = mediaObject
                    .getAnimGroupList();
            if (animationGroups != null && animationGroups.size() != 0) {
                return false;
            }
            List<VisualFilterConfig> filterConfigs = mediaObject.getFilterList();
            // A null or empty filter list passes, as does a single filter that reports itself
            // invalid; two or more filters, or one valid filter, return false.
            if (filterConfigs != null) {
                int filterSize = filterConfigs.size();

                if (filterConfigs.size() == 0) {
                    return true;
                } else if (filterSize == 1) {
                    if (!filterConfigs.get(0).isValid()) {
                        return true;
                    }
                }
                return false;
            }

            return true;
        }
        return false;
    }


    /**
     * Unsubscribes from BroadcastHub, so no more frame intents reach onReceive until
     * registerExtraDraw runs again; the effect map, audio objects and hash map are kept.
     */
    public void reset() {
        mGroup = null;
        childGroup = null;
        ready = false;
        hdrImageObject = null;
        fogImageObject = null;

        clearAnimationEffects();
        BroadcastHub.getInstance().unregister(this);
    }

    public void clearNeedsRefresh() {
        this.needsRefresh = false;
    }

    /**
     * Stores a copy, so later changes to the caller's RectF do not reach this object.
     */
    public void setCoreShowRectF(RectF f) {
        this.coreShowRectF = new RectF(f);
    }

    public void setSceneRect(Rect mainCanvas) {
        this.sceneRect = new Rect(mainCanvas);
    }

    public void setExtraDrawEnabled(boolean extraDrawEnabled) {
        this.extraDrawEnabled = extraDrawEnabled;
    }

    public void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    public void clearAnimationEffects() {
        if (animationEffects != null) {
            animationEffects.clear();
            animationEffects = null;
        }

    }


    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * Returns null when the media has no HDR path or the file does not exist; see createLayer.
     */
    public ImageObject createHdrLayer() {
        return createLayer(mediaObject.getHDRPath());
    }

    /**
     * Creates the layer object for the media.
     */

    public ImageObject createImageObject() {
        ImageObject result;
        String path = mediaObject.getMediaPath();
        // Video gets a VideoObject spanning its intrinsic duration; everything else gets an
        // ImageObject.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            int duration = MiscUtils.s2ms(mediaObject.getIntrinsicDuration());
            result = new VideoObject(path,
                    duration,
                    mediaObject.getWidthInternal(),
                    mediaObject.getHeightInternal(),
                    false);
        } else {
            if (!TextUtils.isEmpty(path)) {
                int duration = MiscUtils.s2ms(mediaObject.getMotionIntrinsicDuration());// 尽量支持动画图片的效果
                result = new ImageObject(
                        path,
                        duration,
                        mediaObject.getWidthInternal(),
                        mediaObject.getHeightInternal());
            } else {

                // With no path the image is built from the media's bytes, and its duration is set
                // afterwards from the intrinsic duration rather than the motion duration.
                result = new ImageObject(1004, mediaObject.getBytes(),
                        mediaObject.getWidthInternal(),
                        mediaObject.getHeightInternal());
                result.setIntrinsicDuration(MiscUtils
                        .s2ms(mediaObject.getIntrinsicDuration()));
            }
            // These three settings apply to both image branches but not to video.
            result.setBlendEnabled(mediaObject.isMotionImage());

            result.enableHighQuality(mediaObject.isHighQualityEnabled());
            result.setMaxSideLimited(mediaObject.getMaxSideLimited());
        }

        return result;
    }

    public boolean hasExtraDrawListener() {
        return this.extraDrawListener != null;
    }

    /**
     * Prefers the doodle's own layer when there is one; otherwise it falls back to the media's
     * insert point.
     */
    public VisualM getVisualLayer() {
        Doodle doodle = mediaObject.getDoodle();
        if (doodle != null) {
            DoodleObject doodleObject = doodle.getDoodleObject();
            if (doodleObject != null) {
                return doodleObject;
            }
            return mediaObject.getInsertAtImp();
        } else {
            return mediaObject.getInsertAtImp();
        }

    }

    public List<AnimationEffects> getAnimationEffects() {
        return animationEffects;
    }

    public List<AnimationEffects> getSceneAnimations() {
        return sceneAnimations;
    }

    public Scene getScene() {
        return scene;
    }

    public ImageObject getFogImageObject() {
        return fogImageObject;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Does nothing without a listener or for an intent that is not an ExtraDrawIntent; the
        // listener's return value is written back into the intent's endMs.
        if (extraDrawListener != null && intent instanceof ExtraDrawIntent) {
            ExtraDrawIntent di = (ExtraDrawIntent) intent;
            long timeUs = di.startMs;
            String action = intent.getAction();
            if (action != null) {
                // A group child found by its action hash gives the time only if it is a video;
                // otherwise the bound video is used if the action is that video's; if neither
                // matches, startMs from the intent stays.
                VisualM v = visualsByHash.get(action.hashCode());
                if (v instanceof VideoObject) {
                    timeUs = ((VideoObject) v).getCurrentPosition();
                } else if (mediaObject.getBindedImageObject() instanceof VideoObject
                        && TextUtils.equals(action,
                        ExtraDrawIntent.actionOf(mediaObject.getBindedImageObject()))) {
                    timeUs = ((VideoObject) mediaObject.getBindedImageObject())
                            .getCurrentPosition();
                }
            } else {
                if (mediaObject.getBindedImageObject() instanceof VideoObject) {
                    timeUs = ((VideoObject) mediaObject.getBindedImageObject())
                            .getCurrentPosition();
                }
            }
            // The last argument tells the listener whether the frame came from the overlay layer;
            // when both overlays exist only the HDR one is checked, and with no overlay it is
            // null.
            if (hdrImageObject != null) {
                String sub = ExtraDrawIntent.actionOf(getHdrImageObject());
                di.endMs = extraDrawListener.onDrawFrame(
                        di.getDrawFrame(),
                        timeUs,
                        TextUtils.equals(action, sub));
            } else if (fogImageObject != null) {
                String sub = ExtraDrawIntent.actionOf(getFogImageObject());
                di.endMs = extraDrawListener.onDrawFrame(
                        di.getDrawFrame(),
                        timeUs,
                        TextUtils.equals(action, sub));
            } else {
                di.endMs = extraDrawListener.onDrawFrame(
                        di.getDrawFrame(),
                        timeUs, null);
            }
        }
    }

    public ImageObject getHdrImageObject() {
        return hdrImageObject;
    }

    public MGroup getChildGroup() {
        return childGroup;
    }

    public RectF getCoreShowRectF() {
        return coreShowRectF;
    }

    public ExtraDrawFrameListener getExtraDrawListener() {
        return extraDrawListener;
    }

    /**
     * Length of the virtual range converted with MiscUtils.s2ms; it is negative if the end lies
     * before the start.
     */
    public int getDurationMs() {
        return MiscUtils.s2ms(lineToVirtual - lineFromVirtual);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExtMediaObject{");
        sb.append("mCoreShowRectF=").append(coreShowRectF);
        sb.append(", mShowRectF=").append(showRectF);
        sb.append(", mSceneRect=").append(sceneRect);
        sb.append(", mMediaObject=").append(mediaObject);
        sb.append(", nLineFromForVirtual=").append(lineFromVirtual);
        sb.append(", nLineToForVirtaul=").append(lineToVirtual);
        sb.append(", mMGroup=").append(mGroup);
        sb.append(", childGroup=").append(childGroup);
        sb.append(", nMediaType=").append(mediaType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns null, not an empty list, when there are no effects; order follows HashMap iteration,
     * not the media's effect order.
     */
    public List<EffectResource> getEffectList() {
        if (effectMap != null && effectMap.size() > 0) {
            List<EffectResource> effectResources = new ArrayList<>();
            for (Map.Entry<EffectInfo, EffectResource> mapEntry : effectMap
                    .entrySet()) {
                if (mapEntry != null) {
                    EffectResource effectResource = mapEntry.getValue();
                    if (effectResource != null) {
                        effectResources.add(effectResource);
                    }
                }
            }
            return effectResources;
        }
        return null;
    }

    public int getMediaType() {
        return mediaType;
    }


    public Rect getLayoutRect() {
        return layoutRect;
    }

    public MGroup getMGroup() {
        return mGroup;
    }

    public Rect getSceneRect() {
        return sceneRect;
    }


    public boolean isReady() {
        return ready;
    }

    /**
     * Stores the caller's Rect itself, unlike setSceneRect, so later changes to it show through.
     */
    public void setLayoutRect(Rect magnifierRect) {
        this.layoutRect = magnifierRect;
    }

    public void setShowRectF(RectF showRectF) {
        this.showRectF = showRectF;
    }

    /**
     * Call again after the listener, bound layer, overlays or group change, since the
     * subscriptions reflect only the state at the time of the call.
     */
    public void registerExtraDraw() {
        // Unsubscribing first keeps repeated calls from registering twice; with no listener
        // nothing is registered again, so the receiver stays off the hub.
        BroadcastHub.getInstance().unregister(this);
        if (extraDrawListener != null) {
            if (mediaObject.getBindedImageObject() != null) {
                mediaObject.getBindedImageObject().enableExtraDraw(true,
                        mediaObject.isExtraDrawIncludeFilter());
                String action = ExtraDrawIntent.actionOf(mediaObject.getBindedImageObject());
                BroadcastHub.getInstance().register(this, new IntentFilter(action));
                if (getHdrImageObject() != null) {
                    getHdrImageObject().enableExtraDraw(true);
                    action = ExtraDrawIntent.actionOf(getHdrImageObject());
                    BroadcastHub.getInstance().register(this, new IntentFilter(action));
                }
                if (getFogImageObject() != null) {
                    getFogImageObject().enableExtraDraw(true);
                    action = ExtraDrawIntent.actionOf(getFogImageObject());
                    BroadcastHub.getInstance().register(this, new IntentFilter(action));
                }
            } else if (mGroup != null) {
                // Used only when there is no bound layer; each child gets its own action, and the
                // hash map lets onReceive find the child again.
                for (int i = 0; i < mGroup.getChildCount(); i++) {
                    VisualM v = mGroup.getChildAt(i);
                    if (v != null) {
                        v.enableExtraDraw(true);
                        String action = ExtraDrawIntent.actionOf(v);
                        // Keyed by the action's hashCode, so two actions with equal hashes would
                        // share one slot.
                        visualsByHash.put(action.hashCode(), v);
                        BroadcastHub.getInstance().register(this, new IntentFilter(
                                action
                        ));
                    }
                }
            }
        } else {
            if (mediaObject.getBindedImageObject() != null) {
                mediaObject.getBindedImageObject().enableExtraDraw(false);
                if (getHdrImageObject() != null) {
                    getHdrImageObject().enableExtraDraw(false);
                }
                if (getFogImageObject() != null) {
                    getFogImageObject().enableExtraDraw(false);
                }
            } else if (mGroup != null) {
                for (int i = 0; i < mGroup.getChildCount(); i++) {
                    VisualM v = mGroup.getChildAt(i);
                    v.enableExtraDraw(false);
                }
            }
            // Cleared only on the disable path; while a listener is set, older entries remain next
            // to the new ones.
            visualsByHash.clear();
        }
    }


    public void clearAudioObjects() {
        if (audioObjects != null) {
            audioObjects.clear();
            audioObjects = null;
        }
    }

    public ImageObject createFogImageObject() {
        return createLayer(mediaObject.getFogPath());
    }

    /**
     * Besides storing the group, points the doodle's image and the mask caption at it and sets the
     * doodle's brush mask source to this media.
     */
    public void setChildGroup2(MGroup object) {
        childGroup = object;
        if (mediaObject != null) {
            Doodle d = mediaObject.getDoodle();
            if (d != null) {
                if (d.getImage() != null) {
                    d.getImage().setGroup(object);
                }

                d.setBrushMaskSource(mediaObject);
            }
            MaskObject m = mediaObject.getMaskObject();
            if (m != null && m.getCaption() != null) {
                m.getCaption().setChildGroup(object);
            }
        }
    }

    public void setMGroup(MGroup group) {
        this.mGroup = group;
    }

    /** The id of the media's group, 0 while it has none. */
    public int getGroupId() {
        return mGroup != null ? mGroup.getId() : 0;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setHdrImageObject(ImageObject hdrImageObject) {
        this.hdrImageObject = hdrImageObject;
    }

    /**
     * Each audio object gets its own marshalled copy of the points; nothing happens before any
     * audio object is added.
     */
    public void setMixFactorPoints(
            List<Music.MixFactorPoint> mixFactorPoints) {
        if (audioObjects != null && !audioObjects.isEmpty()) {
            for (AudioObject a : audioObjects) {
                a.setMixFactorPointsData(AudioFilterUtils.marshallMixFactorPoints(mixFactorPoints));
            }
        }
    }


    /**
     * Simple means none of these is present: animation groups, a fog or HDR path, a mask,
     * magnifiers, a doodle, a matting stroke or a nonzero degree.
     */
    public boolean isSimpleMedia() {
        if (skipCheck) {
            return false;
        }
        List<AnimationGroup> animationGroups = mediaObject
                .getAnimGroupList();
        if (animationGroups != null && !animationGroups.isEmpty()) {
            return false;
        }
        String fg = mediaObject.getFogPath();
        String hdr = mediaObject.getHDRPath();
        if (!TextUtils.isEmpty(fg) || !TextUtils.isEmpty(hdr)) {
            return false;
        }
        MaskObject mo = mediaObject.getMaskObject();
        if (mo != null) {
            return false;
        }
        if (mediaObject.getMagnifierList() != null && !mediaObject.getMagnifierList().isEmpty()) {
            return false;
        }
        Doodle o = mediaObject.getDoodle();
        if (o != null) {
            return false;
        }
        if (mediaObject.getMattingStrokeObject() != null) {
            return false;
        }
        if (mediaObject.getDegree() != 0) {
            return false;
        }
        return true;
    }

    public void setSceneAnimations(List<AnimationEffects> sceneAnimations) {
        this.sceneAnimations = sceneAnimations;
    }

    public void addAnimationEffect(AnimationEffects e) {
        if (animationEffects == null) {
            animationEffects = new ArrayList<>();
        }
        animationEffects.add(e);
    }

    /**
     * Setting the range rebuilds effects at once, so effect resources always follow the latest
     * range.
     */
    public void setVirtualLine(float nLineFromVirtual, float nLineToVirtual) {
        this.lineFromVirtual = nLineFromVirtual;
        this.lineToVirtual = nLineToVirtual;
        if (mediaObject != null) {
            rebuildEffects();
        }
    }

    public void setSkipCheck(boolean enable) {
        this.skipCheck = enable;
    }

    /**
     * Shifts the effect's start and end by lineFromVirtual; e.g. from 10, effect 1..4, to 12 gives
     * 11..12; an effect 3..5 gives 13..12 and returns null.
     */
    private EffectResource createEffect(EffectInfo effectInfo, Object... extras) {

        float startTime = lineFromVirtual;
        float startVal = effectInfo.getStartTime() + startTime;
        float endVal = effectInfo.getEndTime() + startTime;
        // A zero or negative end means no clipping, so the shifted end is kept as it is.
        if (lineToVirtual > 0) {
            endVal = Math.min(lineToVirtual, endVal);
        }
        if (startVal < endVal) {
            EffectResource effectResource = (new EffectResource(
                    effectInfo.getFilterConfig(),
                    effectInfo.getFilterId(),
                    MiscUtils.s2ms(effectInfo.getSingleDuration()),
                    effectInfo.getEffectType(),
                    startVal,
                    endVal,
                    effectInfo.getPIPMediaobject(),
                    effectInfo.getApplyRange(),
                    extras));
            return effectResource;
        }
        return null;
    }


    /**
     * Rebuilds the effect map from allEffects and adds each info it takes into appliedInfos, which
     * must be non-null when there are effects; then filters are pushed onto all image layers.
     */
    public void classifyEffects(ArrayList<EffectInfo> allEffects, ArrayList<EffectInfo> appliedInfos) {
        this.clearEffectMap();
        List<ImageObject> images = collectImageObjects();
        EffectResource effectResource;
        // With no effects, every layer's filter type is reset to normal and no filters are
        // applied.
        if (allEffects == null || mediaObject == null || allEffects.size() <= 0) {
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setFilterType(VisualM.FILTER_TYPE_NORMAL);
            }
            return;
        }
        int effectSize = allEffects.size();
        EffectInfo effectInfo;
        for (int j = 0; j < effectSize; j++) {
            effectInfo = allEffects.get(j);
            if (effectInfo == null) {
                continue;
            }
            // An effect with a filter id counts as applied but gets no resource in the map.
            if (-1 != effectInfo.getFilterId()) {
                appliedInfos.add(effectInfo);
                continue;
            } else if (effectInfo.getEffectType() == null) {
                continue;
            }
            EffectType effectType = effectInfo.getEffectType();
            // Speed-like types are always applied; other types only when createEffect leaves part
            // of them inside the range.
            if (effectType.ordinal() >= EffectType.SLOW.ordinal()
                    && effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                appliedInfos.add(effectInfo);
                effectResource = new EffectResource(null, -1, 0,
                        effectInfo.getEffectType(), effectInfo.getStartTime(),
                        effectInfo.getEndTime(), null, 1);
                effectMap.put(effectInfo, effectResource);
            } else {
                effectResource = createEffect(effectInfo);
                if (effectResource != null) {
                    appliedInfos.add(effectInfo);
                    effectMap.put(effectInfo, effectResource);
                }

            }
        }
        // Runs after the map is filled, with the same layers that were gathered before the loop.
        VideoCoreUtils.applyFilters(mediaObject,
                mediaObject.getOutputAspectRatio(), images);
    }

    /**
     * Re-applies the child group with its own length, timelineTo minus timelineFrom; nothing
     * happens without a child group.
     */
    public void refreshTimeline() {
        if (childGroup != null) {
            int size = childGroup.getTimelineTo() - childGroup.getTimelineFrom();
            MediaRenderHelper.applyGroup(
                    mediaObject,
                    childGroup,
                    size,
                    true, true);
        }
    }

    /**
     * Registers or unregisters straight away, so passing null also turns extra draw off on the
     * layers.
     */
    public void setExtraDrawListener(ExtraDrawFrameListener extraDrawListener) {
        this.extraDrawListener = extraDrawListener;
        registerExtraDraw();
    }

    /**
     * Builds an overlay layer lasting the media's intrinsic duration, sized from the intrinsic
     * width and height of a probe object made from the file.
     */
    private ImageObject createLayer(String path) {
        if (path == null) {
            return null;
        }
        // A missing file is logged and yields null, so the overlay is simply absent.
        if (!FileUtils.isExist(path)) {
            LogUtil.e("ExtMediaObject", "createLayer:  file not found, " + path);
            return null;
        }
        int timelineTo = MiscUtils.s2ms(mediaObject.getIntrinsicDuration());
        try {
            // A RuntimeException here, including a failed cast to ImageObject, is printed and
            // yields null.
            M mo = EnhanceVideoEditor.createMediaObject(EnhanceVideoEditor.getContext(), path);
            ImageObject r = new ImageObject(path, timelineTo,
                    ((ImageObject) mo).getIntrinsicWidth(),
                    ((ImageObject) mo).getIntrinsicHeight());

            return r;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void setFogImageObject(ImageObject fogImageObject) {
        this.fogImageObject = fogImageObject;
    }


    /**
     * Pushes the filters and the given aspect setting onto the same layer list that
     * classifyEffects uses.
     */
    public void applyAspectRatio(final boolean keepAspect) {
        VideoCoreUtils.applyFiltersToImages(mediaObject,
                mediaObject.getOutputAspectRatio(),
                collectImageObjects(),
                keepAspect);
    }


    /**
     * Null is ignored; the list is created lazily, so mix-factor calls before the first add do
     * nothing.
     */
    public void addAudioObject(AudioObject object) {
        if (object != null) {
            if (audioObjects == null) {
                audioObjects = new ArrayList<>();
            }
            audioObjects.add(object);
        }
    }

    public void setMixFactor(int mixFactor) {
        if (audioObjects != null && !audioObjects.isEmpty()) {
            for (AudioObject a : audioObjects) {
                a.setMixFactor(mixFactor);
            }
        }
    }


    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }

    public void setShowRect(Rect showRect) {
        this.showRect = showRect;
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public void setHasAnimation(boolean hasAnimation) {
        this.hasAnimation = hasAnimation;
    }

    public void setPipMode(boolean pipMode) {
        this.pipMode = pipMode;
    }

    /**
     * A pip keeps the show rect it was placed at: layout does not move it.
     */
    public boolean isShowRectFixed() {
        return pipMode;
    }

    public PointF getTimelineRange() {
        return timelineRange;
    }

    public void setTimelineRange(float from, float to) {
        this.timelineRange = new PointF(from, to);
    }
}
