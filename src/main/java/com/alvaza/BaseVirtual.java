/*
 * Holds the layered visual state of an editing session and keeps it ordered inside a rendering
 * view. The layers are filter visuals, before and after animation effects, main,
 * picture-in-picture and text media, captions and their render objects, blend and dewatermark
 * visuals, doodles and particles. Add, update and delete calls either send the object to
 * pipTimeline or particleManager when picture-in-picture mode is on, or store it in the matching
 * list and have extVirtual or the view place its visual. Placement relies on findInsertAt, which
 * walks the layers in a fixed order (changed by titlingAndSpEffectOuter) to find the anchor visual
 * for a new item. Subclasses supply the view, snapshots, reset and media handling, and must assign
 * pipTimeline, particleManager, extVirtual, baseView and the MediaObjectManager fields, which the
 * constructor leaves null.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.Keep;
import com.alvaza.annotation.Option;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceEditorOrPlayerBase;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.MosaicFilter;
import com.alvaza.models.internal.ModelBase;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;

import support.ParticleManager2;

import layering.WatermarkApplier;

import holder.EditorHolder;

import java.util.ArrayList;
import java.util.List;

import overlay.OverlayHelper;

import overlay.VirtualViewProvider;

import timeline.CalviRenHelper;
import timeline.CoreConfigStore;
import timeline.EditorUtils2;
import timeline.MediaObjectManager;
import timeline.PipTimeline;
import timeline.SceneClipBuilder;
import timeline.VideoCoreUtils;

import captions.BlendVisualUtils;
import captions.CaptionScene;
import captions.SceneGroup;

/**
 * E is the holder type behind extVirtual, which builds, refreshes and deletes the caption,
 * subtitle and mask views that this class decides where to place.
 */
public abstract class BaseVirtual<E extends EditorHolder, X> implements
        VisualFilterInterface, VirtualViewProvider {

    /**
     * Result and message codes: failures are negative, success is 0, and the INFO_WHAT_ playback
     * codes are positive.
     */
    public static int RESULT_SUCCESS = 0;

    /**
     * RESULT_EDITOR_NO_MEDIA and WHAT_EDITOR_NO_MEDIA share the value -9, so a handler cannot tell
     * them apart by value alone.
     */
    public static final int RESULT_EDITOR_NO_MEDIA = -9;

    public static final int WHAT_CORE_API_CALL_FAILED = -7;

    public static final int WHAT_EDITOR_NO_MEDIA = -9;

    public static final int WHAT_EDITOR_NO_INITIALIZED = -10;

    public static final int WHAT_CODE_BUILD_FAILED = -11;


    public static final int WHAT_CODE_CORE_INTERNAL = -101;

    public static final int WHAT_INVALID_OPERATION = -2;

    public static final int WHAT_INVALID_PARAM = -4;

    public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2.0f;

    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;
    public static final int INFO_WHAT_PLAYBACK_FPS = 3;
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;
    /**
     * Evaluates to 201, and the restart code below to 202, which keeps both clear of the small
     * playback info codes 2 to 4.
     */
    public static int INFO_WHAT_GET_VIDEO_HIGHTLIGHTS = 200 + 1;
    public static final int INFO_WHAT_RESTART_WHILE_AUTO_REPEAT = 200 + 2;

    public static int WHAT_EXPORT_CANCEL = -8;
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
    public static final int RESULT_APPVERIFY_ERROR = -401;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
    public static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;
    /**
     * Alias of RESULT_APPVERIFY_ERROR, so an authentication failure is reported as -401.
     */
    public static final int WHAT_CODE_AUTH_FAILED = RESULT_APPVERIFY_ERROR;

    /**
     * Receives every Pip add, lookup, update and delete call; the constructor does not assign it,
     * so those calls need it set first.
     */
    ParticleManager2 particleManager;

    /**
     * Holds captions, subtitles, dewatermarks and doodles while pipModeEnabled is true and is
     * layer 4 in findInsertAt; clearState and every picture-in-picture path call it without a null
     * check.
     */
    PipTimeline pipTimeline;
    Watermark watermark;
    Trailer trailer;
    WatermarkBuilder watermarkBuilder;

    /**
     * Performs the caption, subtitle, mask and watermark-parameter work on behalf of this class;
     * used without null checks.
     */
    E extVirtual;

    /**
     * Read by the doodle, caption-template and no-argument subtitle methods and by getSceneTarget;
     * methods that check it do nothing while it is null.
     */
    BaseVirtualView<?> baseView;
    boolean mvFilterEnabled;
    EnhanceVideoEditor previewEditor;
    EnhanceVideoEditor exportEditor;
    /**
     * Only stored by setPreviewAspectRatio; nothing shown here reads it.
     */
    float previewAspectRatio = 0;
    /**
     * Output canvas size, 0x0 until set; watermark, dewatermark, caption collection, background
     * and layout code all read it.
     */
    Size canvasSize = new Size(0, 0);
    /**
     * Layer 0 in findInsertAt and getInsertAtAfter.
     */
    List<VisualM> visualList = new ArrayList<>();
    /**
     * Layer 2; updateEffects releases all of its content before rebuilding the effect layers.
     */
    MediaObjectManager mainObjects;
    /**
     * Layer 9 in findInsertAt and getInsertAtAfter.
     */
    MediaObjectManager pipObjects;
    OverlayHelper overlayHelper;
    /**
     * Layer 10, the last layer that findInsertAt looks at.
     */
    MediaObjectManager textObjects;
    int mvId = 0;
    int maxCount = 100;
    boolean enabled = false;
    boolean pipModeEnabled = false;
    /**
     * Each visual here receives every filterConfigs entry when applyFilterConfigs runs.
     */
    List<VisualM> filterVisuals;
    List<VisualFilterConfig> filterConfigs;
    /**
     * Layer 6; its entries are cast to VisualM when returned as anchors.
     */
    List<M> mediaObject2s;
    /**
     * Layer 3, rebuilt from pendingEffectsAfter on each updateEffects call.
     */
    List<AnimationEffects> effectsAfter;
    /**
     * Layer 1, rebuilt from pendingEffectsBefore on each updateEffects call.
     */
    List<AnimationEffects> effectsBefore;
    /**
     * Render objects for captions, each either an SEO or a CaptionSeo; layer 5, and the list that
     * extVirtual edits when caption views change.
     */
    List<Object> seoObjects;
    /**
     * Layer 7; mosaic dewatermarks add their blend visual here and detachDewatermark removes it.
     */
    List<BlendVisualM> blendVisuals;
    /**
     * Effect resource descriptions that updateEffects converts into new AnimationEffects;
     * updateEffects does not clear them, so each call rebuilds from the same entries.
     */
    List<EffectResource> pendingEffectsAfter;
    List<EffectResource> pendingEffectsBefore;
    /**
     * Layer 8; findInsertAt reaches it by fall-through only when titlingAndSpEffectOuter is true.
     */
    List<Doodle> doodles;
    List<DewatermarkObject> dewatermarks;
    List<AnimationEffects> dewatermarkEffects;
    /**
     * Order matters: addSubTemplate keeps transparent templates ahead of the first opaque
     * template, and updateCaptionExtObject relies on that order.
     */
    List<ModelBase> captions;
    CalviRenHelper layoutHelper;
    /**
     * Lite captions whose isAppliedByMask is true go here instead of into captions.
     */
    List<CaptionLiteObject> maskedSubtitles;
    /**
     * When true, findInsertAt walks 4, 6, 7, 8, 5, 9, 10 instead of 4, 5, 6, 7, 9, 10, moving the
     * caption layer after the doodle layer.
     */
    boolean titlingAndSpEffectOuter;
    List<Particle> particles;


    /**
     * An uninitialized core is only logged; the object is still built. mvId, maxCount and enabled
     * are reassigned the same values they are declared with.
     */
    public BaseVirtual() {
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("BaseVirtual", "AlvaZa  not be initialized....");
        }
        mvId = 0;
        maxCount = 100;
        enabled = false;
        filterVisuals = new ArrayList<>();
        filterConfigs = new ArrayList<>();
        mediaObject2s = new ArrayList<>();
        effectsAfter = new ArrayList<>();
        effectsBefore = new ArrayList<>();
        seoObjects = new ArrayList<>();
        blendVisuals = new ArrayList<>();
        pendingEffectsAfter = new ArrayList<>();
        pendingEffectsBefore = new ArrayList<>();
        doodles = new ArrayList<>();
        dewatermarks = new ArrayList<>();
        dewatermarkEffects = new ArrayList<>();
        captions = new ArrayList<>();
        layoutHelper = new CalviRenHelper();
        maskedSubtitles = new ArrayList<>();
        particles = new ArrayList<>();
    }

    public static Music createMusic(String path) {
        return new Music(path);
    }

    /**
     * Shortcut for the three-argument form with sync false.
     */
    public static float getMediaInfo(String path, VideoConfig config) {
        return getMediaInfo(path, config, false);
    }

    /**
     * A missing side is rebuilt as a 9:16 width from the larger side, e.g. width 0 and height 1920
     * give width round(1920 / 16 * 9) = 1080 and height 0; when both sides are non-zero the size
     * is passed through untouched. The caller's Size object is modified.
     */
    public static float getMediaObjectOutSize(List<Scene> scenes, float playbackSec, Size size) {
        if (size.width == 0 || size.height == 0) {
            size.width = Math.max(size.width, size.height);
            size.width = Math.round(size.width / 16f * 9f);
            size.height = 0;
        }
        return getMediaObjectOutSize(scenes, playbackSec, size, false, 2);
    }

    /**
     * Seconds become milliseconds by a truncating cast, e.g. 1.25 s gives 1250 ms and 0.0015 s
     * gives 1 ms; the snapshot is taken on the calling thread.
     */
    public static boolean getSnapShot(String path, float timeSec, Bitmap out) {
        return EnhanceVideoEditor.getSnapshot(path, out, (int) (timeSec * 1000), false);
    }

    /**
     * Replaces the stored configs with a copy of the given entries, or empties them when the list
     * is null; nothing is applied until applyFilterConfigs runs.
     */
    public void setFilterConfigs(List<VisualFilterConfig> filterConfigList, boolean isFilterVisuals) throws InvalidArgumentException {
        filterConfigs.clear();
        for (int i = 0; filterConfigList != null && i < filterConfigList.size(); i++) {
            filterConfigs.add(filterConfigList.get(i));
        }
    }

    /**
     * Only stores the caption; in normal mode the same caption can be added twice because there is
     * no contains check. Returns this so calls can be chained.
     */
    public BaseVirtual<E, X> addCaption(CaptionObject captionObject) {
        if (pipModeEnabled) {
            pipTimeline.addPip(captionObject);
        } else {
            captions.add(captionObject);
        }
        return this;
    }

    /**
     * A caption with an empty or null path is rejected with a warning; the assert only stops a
     * null argument when assertions are enabled.
     */
    public void addCaptionLiteObject(CaptionLiteObject captionLiteObject) {
        assert captionLiteObject != null;
        if (!TextUtils.isEmpty(captionLiteObject.getPath())) {
            if (pipModeEnabled) {
                pipTimeline.addPip(captionLiteObject);
            } else {
                if (captionLiteObject.isAppliedByMask()) {
                    maskedSubtitles.add(captionLiteObject);
                } else {
                    captions.add(captionLiteObject);
                }
            }
        } else {
            Log.w("BaseVirtual", "Add subtitle failed,path not exists.");
        }
    }

    /**
     * Only records the object; the view is not touched until updateDewatermark runs.
     */
    public void addDewatermark(DewatermarkObject dewatermark) {
        if (pipModeEnabled) {
            pipTimeline.addPip(dewatermark);
        } else {
            dewatermarks.add(dewatermark);
        }
    }

    /**
     * Returns true only when the doodle was newly added in normal mode; in picture-in-picture mode
     * it returns pipTimeline's result. updateDoodle uses this to decide whether to add the
     * doodle's visual to the view.
     */
    public final boolean addDoodle(Doodle doodle) {
        if (pipModeEnabled) {
            return pipTimeline.addPip(doodle);
        }
        if (!doodles.contains(doodle)) {
            doodles.add(doodle);
            return true;
        }
        return false;
    }

    public void addPip(Pip item) {
        particleManager.addPip(item);
    }

    /**
     * Adding a template already in captions is a no-op. A transparent template is inserted just
     * before the first opaque template, so captions [lite L, opaque O] plus transparent T become
     * [L, T, O]; an opaque template, or a transparent one with no opaque template present, is
     * appended.
     */
    public final BaseVirtual<E, X> addSubTemplate(CaptionExtObject objects) {
        if (pipModeEnabled) {
            pipTimeline.addPip(objects);
        } else {
            if (captions.contains(objects)) {
                return this;
            }
            if (objects.isTransparent()) {
                for (int i = 0; i < captions.size(); i++) {
                    Object object = captions.get(i);
                    if (object instanceof CaptionExtObject && !((CaptionExtObject) object).isTransparent()) {
                        captions.add(i, objects);
                        return this;
                    }
                }
            }
            captions.add(objects);
        }

        return this;
    }

    /**
     * Frees the export editor and watermark builder and nulls them so a repeated call does
     * nothing; previewEditor is left untouched.
     */
    public void releaseEditors() {
        if (null != exportEditor) {
            exportEditor.release();
            exportEditor = null;
        }

        if (null != watermarkBuilder) {
            watermarkBuilder.recycle();
            watermarkBuilder = null;
        }
    }

    /**
     * Empties every layer list, recycling the effects, dewatermarks, blend visuals, doodles,
     * render objects and particles, while captions are only unbound from their internal objects.
     * pipTimeline must be non-null.
     */
    public void clearState() {
        pipTimeline.clearAll();
        if (filterVisuals != null) {
            filterVisuals.clear();
        }
        filterConfigs.clear();
        if (null != mediaObject2s) {
            mediaObject2s.clear();
        }
        for (Doodle temp : doodles) {
            temp.recycle();
        }
        doodles.clear();
        for (AnimationEffects effects : dewatermarkEffects) {
            effects.recycle();
        }
        dewatermarkEffects.clear();
        for (DewatermarkObject dw : dewatermarks) {
            dw.recycle();
        }
        dewatermarks.clear();
        for (VisualM blend : blendVisuals) {
            blend.recycle();
        }
        blendVisuals.clear();
        // A template is unbound through each of its lite captions rather than as a whole.
        for (ModelBase object : captions) {
            if (object instanceof CaptionLiteObject) {
                ((CaptionLiteObject) object).bindInternalObject(null);
            } else if (object instanceof CaptionObject) {
                ((CaptionObject) object).bindInternalObject(null);
            } else if (object instanceof CaptionExtObject) {
                for (CaptionLiteObject co : ((CaptionExtObject) object).getCaptionLiteList()) {
                    co.bindInternalObject(null);
                }
            }
        }
        captions.clear();
        // SEO and CaptionSeo entries are recycled through recycleSeo; entries of any other type
        // are dropped without recycling.
        for (Object item : seoObjects) {
            recycleSeo(item);
        }
        seoObjects.clear();
        for (CaptionLiteObject object : maskedSubtitles) {
            object.bindInternalObject(null);
        }
        maskedSubtitles.clear();
        for (Particle p : particles) {
            p.recycle();
        }
        particles.clear();
    }

    /**
     * Does nothing when there is no export editor, including after releaseEditors.
     */
    public void cancelExport() {
        if (null != exportEditor) {
            exportEditor.cancelExport();
        }
    }

    /**
     * Both arguments must be non-null. In normal mode the caption leaves the list and extVirtual
     * removes its view and render objects from seoObjects.
     */
    public void deleteCaption(BaseVirtualView baseView, CaptionObject captionObject) {
        if (captionObject != null && baseView != null) {
            if (pipModeEnabled) {
                pipTimeline.removePip(captionObject, true);
            } else {
                if (captions.contains(captionObject)) {
                    captions.remove(captionObject);
                }
                extVirtual.deleteCaptionView(baseView.getExtVirtualView(), captionObject, seoObjects);
            }
        }
    }

    /**
     * In normal mode the render object is found by matching ids in seoObjects, stopping at the
     * first match; in picture-in-picture mode the caption's bound render object is used. Its mask
     * is cleared, then the mask view is deleted from the caption's scene in both modes.
     */
    public final void deleteCaptionMask(CaptionExtObject captionExtObject) {
        if (captionExtObject == null) {
            return;
        }

        if (!pipModeEnabled) {
            for (Object ob : seoObjects) {
                if (ob instanceof CaptionSeo) {
                    CaptionSeo captionSeo = (CaptionSeo) ob;
                    // getId is called on the template, so its id must be non-null.
                    if (captionExtObject.getId().equals(captionSeo.getId())) {
                        captionSeo.setMaskCaption(null);
                        break;
                    }
                }
            }
        } else {
            CaptionSeo cs = captionExtObject.getBindInternalObject();
            if (cs != null) {
                cs.setMaskCaption(null);
            }
        }

        CaptionScene scene = getSceneTarget(captionExtObject);
        extVirtual.deleteMaskView(scene, captionExtObject);
    }

    /**
     * In normal mode the object leaves the list and its bound effect or mosaic is torn down; a
     * null baseView is accepted because detachDewatermark checks it.
     */
    public void deleteDewatermark(BaseVirtualView baseView, DewatermarkObject dewatermark) {
        if (dewatermark != null) {
            if (pipModeEnabled) {
                pipTimeline.removePip(dewatermark, true);
            } else {
                dewatermarks.remove(dewatermark);
                detachDewatermark(baseView, dewatermark);
            }
        }
    }

    /**
     * The view is refreshed whenever baseView and doodle are non-null, even when nothing was
     * removed.
     */
    public final void deleteDoodle(Doodle doodle) {
        if (doodle != null && baseView != null) {
            // Only a doodle with an insert-at visual is handed to the view with false, recycled
            // and taken out of the list; the same addVisual(..., false) step precedes recycling in
            // updateEffects and detachDewatermark.
            VisualM visual = doodle.getInsertAtImp();
            if (null != visual) {
                baseView.getExtVirtualView().addVisual(visual, false);
                doodle.recycle();
                doodles.remove(doodle);
            }
            baseView.refresh();
        }
    }

    public void deletePIP(Pip item, boolean isSupportUndo) {
        particleManager.removePip(item, isSupportUndo);
    }

    public void deleteSubtitleObject(CaptionLiteObject captionLiteObject) {
        deleteSubtitleObject(baseView, captionLiteObject);
    }

    /**
     * Only changes how later calls are routed; objects already stored stay in their current list
     * or timeline.
     */
    public BaseVirtual<E, X> enablePIPMode(boolean isPIPMode) {
        this.pipModeEnabled = isPIPMode;
        return this;
    }

    /**
     * Does nothing in picture-in-picture mode.
     */
    public final void fastCaptionExtObject(CaptionExtObject captionExtObject) {
        if (!pipModeEnabled) {
            CaptionScene scene = getSceneTarget(captionExtObject);
            extVirtual.fastApplyCaptionExt(scene, captionExtObject, true);
        }
    }

    public void fastCaptionLite(CaptionLiteObject object) {
        fastCaptionLite(object, false);
    }

    public void fastCaptionLiteRect(CaptionLiteObject object) {

        extVirtual.applyRectView(object);
    }

    /**
     * The release chain ends in the abstract reset; super.finalize sits in finally so it still
     * runs when reset throws.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }

    }

    public int getCurrentMVId() {
        return this.mvId;
    }


    public E getExtVirtual() {
        return this.extVirtual;
    }

    /**
     * recursive false skips the named layer itself and returns the first visual of the next
     * non-empty layer, which callers pass as the anchor for a new item of that type. Example:
     * getInsertAt(1) returns the first main visual, or effectsAfter.get(0) when there is none.
     */
    @Override
    public final VisualM getInsertAt(int type) {
        return findInsertAt(type, false);
    }

    /**
     * Returns the last visual of the named layer itself, or null when that layer is empty; unlike
     * findInsertAt there is no fall-through. Layers 2, 4, 9 and 10 defer to their manager or
     * timeline.
     */
    public final VisualM getInsertAtAfter(int type) {
        if (type == 0) {
            if (!visualList.isEmpty()) {
                return visualList.get(visualList.size() - 1);
            }
        } else if (type == 1) {
            if (!effectsBefore.isEmpty()) {
                return effectsBefore.get(effectsBefore.size() - 1);
            }
        } else if (type == 2) {
            return mainObjects.getLastVisual();
        } else if (type == 4) {
            return pipTimeline.getLastVisual();
        } else if (type == 3) {
            if (!effectsAfter.isEmpty()) {
                return effectsAfter.get(effectsAfter.size() - 1);
            }
        } else if (type == 6) {
            if (null != mediaObject2s && !mediaObject2s.isEmpty()) {
                return (VisualM) mediaObject2s.get(mediaObject2s.size() - 1);
            }
        } else if (type == 7) {
            if (!blendVisuals.isEmpty()) {
                return blendVisuals.get(blendVisuals.size() - 1);
            }
        } else if (type == 8) {
            if (!doodles.isEmpty()) {
                return doodles.get(doodles.size() - 1).getDoodleObject();
            }
        } else if (type == 5) {
            if (!seoObjects.isEmpty()) {
                Object object = seoObjects.get(seoObjects.size() - 1);
                if (object instanceof SEO) {
                    return (SEO) object;
                } else if (object instanceof CaptionSeo) {
                    // A CaptionSeo supplies its after-anchor here, while findInsertAt uses its
                    // front anchor.
                    return ((CaptionSeo) object).getAfterInsertAt();
                }
            }
        } else if (type == 9) {
            return pipObjects.getLastVisual();
        } else if (type == 10) {
            return textObjects.getLastVisual();
        }
        return null;
    }

    public Pip getPip(int videoLayerIndex) {
        return particleManager.getPip(videoLayerIndex);
    }

    /**
     * The level is read from pipTimeline, while getPip reads from particleManager.
     */
    public int getPipLevel(Pip item) {
        return pipTimeline.indexOfPip(item);
    }

    /**
     * Forwards with isKeyFrame false; every overload ends in the abstract six-argument form.
     */
    public boolean getSnapshot(Context context, float timeSec, Bitmap bmp) {
        return getSnapshot(context, timeSec, bmp, false);
    }

    public boolean isEnablePipMode() {
        return pipModeEnabled;
    }

    public boolean isEnableTitlingAndSpEffectOuter() {
        return titlingAndSpEffectOuter;
    }

    public boolean isMVFilterEnabled() {
        return mvFilterEnabled;
    }

    /**
     * Delegates to reset, which finalize also reaches.
     */
    public void release() {
        reset();
    }

    /**
     * Runs only when a background holder path is configured and the view enables it. The image
     * object spans the whole canvas, and its show rectangle is expanded from the image's aspect
     * ratio to fit the canvas before it is added as the background.
     */
    public final void setBGFame(BaseVirtualView baseView, Size canvasSize) {
        String bgFramePath = CoreConfigStore.getBgHolderPath();
        if (!TextUtils.isEmpty(bgFramePath) && baseView.isEnableViewBGHolder()) {
            MediaObject bg;
            try {
                bg = new MediaObject(baseView.getContext(), bgFramePath);
                bg.setClearImageDefaultAnimation(true);
                Rect rRange = new Rect(0, 0, canvasSize.width, canvasSize.height);
                VisualM m = SceneClipBuilder.createImageObject(false, bg, rRange, new Rect(rRange), 0, false);
                RectF dstRect = new RectF();
                int sw = canvasSize.width;
                int sh = canvasSize.height;
                // Aspect ratio of the built object, e.g. a 1000x500 image gives 2.0, passed with
                // the canvas width and height to fill dstRect.
                MiscUtils.fixShowRectByExpanding((m.getWidth() * 1.0f / m.getHeight()), sw, sh, dstRect);
                m.setShowRectangle(dstRect);
                m.setDirectOut(true);
                baseView.getExtVirtualView().addBackground(m);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void setEnableTitlingAndSpEffectOuter(boolean titlingAndSpEffectOuter) {
        this.titlingAndSpEffectOuter = titlingAndSpEffectOuter;
    }

    public BaseVirtual<E, X> setMVFilterEnabled(boolean enable) {
        this.mvFilterEnabled = enable;
        return this;
    }

    public void setPreviewAspectRatio(float previewAspectRatio) {
        this.previewAspectRatio = previewAspectRatio;
    }

    public void syncRendererData(CaptionLiteObject captionLiteObject, RectF pos2, int ratioInt, float time) {
        extVirtual.syncRenderer(captionLiteObject, pos2, ratioInt, time);
    }

    /**
     * Both arguments must be non-null. Normal mode adds the caption if missing, removes its old
     * view and rebuilds it anchored at getInsertAt(5), the first visual after the caption layer.
     */
    public void updateCaption(BaseVirtualView baseView, CaptionObject captionObject) {
        if (captionObject != null && baseView != null) {
            if (pipModeEnabled) {
                updatePIPInsertAt(captionObject, null, true);
            } else {
                if (!captions.contains(captionObject)) {
                    captions.add(captionObject);
                }
                extVirtual.deleteCaptionView(baseView.getExtVirtualView(), captionObject, seoObjects);
                extVirtual.refreshCaptionView(baseView.getExtVirtualView(), captionObject, seoObjects,
                        getInsertAt(5));
            }
        }
    }

    /**
     * location is the caption's picture-in-picture index, or negative when unknown; refresh
     * selects whether render objects are rebuilt or the existing ones are updated.
     */
    public final void updateCaptionExtObject(CaptionExtObject captionObject, boolean refresh, int location,
                                             boolean isRefresh) {
        if (captionObject != null && baseView != null) {
            // A negative location is looked up in the timeline; a caption not yet in the timeline
            // stays negative and goes through insertPip below.
            if (pipModeEnabled && location < 0) {
                location = pipTimeline.indexOfPip(captionObject);
            }
            // Makes sure the template is stored before its view work, in the timeline or in
            // captions depending on mode.
            addSubTemplate(captionObject);
            CaptionScene scene = getSceneTarget(captionObject);
            if (pipModeEnabled) {
                if (location >= 0) {
                    // The next timeline item's visual is the anchor; for the last item this is
                    // null and the pip layer's fallback anchor is used instead.
                    VisualM visualM = pipTimeline.getVisualAt(location + 1);
                    visualM = visualM == null ? getInsertAt(4) : visualM;
                    pipTimeline.applyCaptionExt(scene, captionObject, visualM, refresh, isRefresh);
                } else {
                    pipTimeline.insertPip(captionObject, null, -1, false, 0, refresh, isRefresh);
                }
            } else {
                VisualM basePos = null;
                // Render objects are rebuilt only when refresh is false; otherwise the existing
                // ones are updated in place.
                if (!refresh) {
                    extVirtual.prepareCaptionExt(scene, captionObject, seoObjects);
                    // Counts the transparent entries ahead of the first opaque template, minus
                    // one, e.g. captions [transparent A, lite B, opaque C] give index 1, and uses
                    // it to pick the anchor from seoObjects.
                    if (captionObject.isTransparent() && !seoObjects.isEmpty()) {
                        // Transparent templates go below the first opaque one
                        int index = -1;
                        for (int i = 0; i < captions.size(); i++) {
                            Object object = captions.get(i);
                            if (object instanceof CaptionExtObject && !((CaptionExtObject) object).isTransparent()) {
                                break;
                            } else {
                                index++;
                            }
                        }
                        // index is -1 when the first caption is opaque and is clamped to 0; an
                        // index past the end of seoObjects leaves basePos null.
                        if (index < seoObjects.size()) {
                            index = Math.max(0, index);
                            Object object = seoObjects.get(index);
                            if (object instanceof CaptionSeo) {
                                basePos = ((CaptionSeo) object).getInsertAt();
                            }
                        }
                    }
                }
                // Without a transparent-template anchor, the caption sits at the caption layer's
                // next-layer anchor.
                basePos = basePos == null ? getInsertAt(5) : basePos;
                extVirtual.updateCaptionExtView(scene, captionObject, seoObjects, basePos, refresh,
                        isRefresh);
            }

        }
    }

    /**
     * Uses the same lookup as deleteCaptionMask and passes the render object's own anchor so the
     * mask is rebuilt at the caption's position; nothing happens when no render object matches.
     */
    public final void updateCaptionMask(CaptionExtObject captionExtObject) {
        if (captionExtObject != null) {
            if (!pipModeEnabled) {
                for (Object ob : seoObjects) {
                    if (ob instanceof CaptionSeo) {
                        CaptionSeo captionSeo = (CaptionSeo) ob;
                        if (captionExtObject.getId().equals(captionSeo.getId())) {
                            CaptionScene scene = getSceneTarget(captionExtObject);
                            VisualM baseMaskPos = captionSeo.getInsertAt();
                            extVirtual.updateMaskView(scene, captionExtObject, captionSeo, baseMaskPos);
                            return;
                        }
                    }
                }
            } else {
                CaptionSeo cs = captionExtObject.getBindInternalObject();
                if (cs != null) {
                    CaptionScene scene = getSceneTarget(captionExtObject);
                    VisualM baseMaskPos = cs.getInsertAt();
                    extVirtual.updateMaskView(scene, captionExtObject, cs, baseMaskPos);
                }
            }
        }

    }

    /**
     * Forwards with isRefresh true.
     */
    public void updateDewatermark(BaseVirtualView baseView, DewatermarkObject dewatermark) {
        updateDewatermark(baseView, dewatermark, true);
    }

    /**
     * Needs baseView; the preview size is set before the doodle's visual is added so it is built
     * for the current view. Config and content are refreshed on every call, new or not.
     */
    public final void updateDoodle(Doodle doodle) {
        if (doodle != null && baseView != null) {
            doodle.setPreviewSize(baseView.getPreviewWidth(), baseView.getPreviewHeight());
            final VisualM visualM;
            boolean needUpdate = addDoodle(doodle);
            if (needUpdate) {
                visualM = doodle.getDoodleObject();
                baseView.getExtVirtualView().addDoodleObject(visualM, false);
            }

            doodle.refreshConfig(false);
            doodle.refresh(false, true);
            baseView.refresh();
        }
    }

    /**
     * The main layer is released and both effect layers are emptied and recycled, then new effects
     * are built from the pending resources. Each before effect is anchored at getInsertAt(1) and
     * each after effect at getInsertAt(3), both of which skip their own layer. baseView must be
     * non-null.
     */
    public void updateEffects(BaseVirtualView baseView) {
        mainObjects.releaseAll();
        for (AnimationEffects effects : effectsBefore) {
            baseView.addVisual(effects, false);
            effects.recycle();
        }
        effectsBefore.clear();
        for (AnimationEffects effects : effectsAfter) {
            baseView.addVisual(effects, false);
            effects.recycle();
        }
        effectsAfter.clear();
        // A fresh list of effects is produced on each call, so earlier effects are never reused.
        List<AnimationEffects> list = convertEffects(pendingEffectsBefore);
        if (!list.isEmpty()) {
            effectsBefore.addAll(list);
            for (AnimationEffects effects : list) {
                baseView.swapVisuals(effects, getInsertAt(1), false, false);
            }
        }

        list = convertEffects(pendingEffectsAfter);
        if (!list.isEmpty()) {
            effectsAfter.addAll(list);
            for (AnimationEffects effects : list) {
                baseView.swapVisuals(effects, getInsertAt(3), false, false);
            }
        }
        baseView.refresh();
    }

    /**
     * Unlike updateDoodle, a new doodle goes to the front of doodles, anchored at the doodle
     * layer's current first visual.
     */
    @Deprecated
    public final void updateMosaic(Doodle doodle) {
        if (doodle != null && baseView != null) {
            doodle.setPreviewSize(baseView.getPreviewWidth(), baseView.getPreviewHeight());
            final VisualM visualM;
            if (!doodles.contains(doodle)) {
                // The anchor is read before the doodle is inserted, so it is the previous first
                // doodle or the next layer's first visual.
                visualM = findInsertAt(8, true);
                doodles.add(0, doodle);
                baseView.getExtVirtualView().swapVisuals(doodle.getDoodleObject(), visualM, false, false);
            }

            doodle.refreshConfig(false);
            doodle.refresh(true, true);
            baseView.refresh();
        }
    }

    /**
     * Synchronized on this object, like the getSnapshot overloads.
     */
    public synchronized boolean updatePIPInsertAt(Pip pip, Pip oldItem, boolean onGlThread) {
        return particleManager.updatePipInsert(pip, oldItem, onGlThread);
    }

    public void updatePip(Pip item) {
        particleManager.updatePip(item);
    }

    public void updateSubtitleObject(CaptionLiteObject subtitle) {
        updateSubtitleObject(baseView, subtitle, true);
    }

    /**
     * sync is forwarded; the fourth argument is always false.
     */
    public static float getMediaInfo(String path, VideoConfig config, boolean sync) {
        return VideoCoreUtils.getMediaDuration(path, config, sync, false);
    }

    /**
     * Same truncating seconds-to-milliseconds conversion as the two-argument form; newThread is
     * passed through to the editor.
     */
    public static boolean getSnapShot(String path, float timeSec, Bitmap out, boolean newThread) {
        return EnhanceVideoEditor.getSnapshot(path, out, (int) (timeSec * 1000), newThread);
    }

    /**
     * Forwards with refresh true.
     */
    public boolean addPip(Pip item, Pip followafter) {
        return addPip(item, followafter, true);
    }

    /**
     * In normal mode baseView must be non-null; removal from captions is a no-op when absent, but
     * the view deletion still runs.
     */
    public void deleteSubtitleObject(BaseVirtualView baseView, CaptionLiteObject captionLiteObject) {
        if (captionLiteObject != null) {
            if (pipModeEnabled) {
                pipTimeline.removePip(captionLiteObject, true);
            } else {
                captions.remove(captionLiteObject);
                extVirtual.deleteSubtitleView(baseView.getExtVirtualView(), captionLiteObject, seoObjects);
            }
        }
    }

    /**
     * Delegates to extVirtual; the same call is made in picture-in-picture mode.
     */
    public void fastCaptionLite(CaptionLiteObject captionLiteObject, boolean isRefresh) {
        extVirtual.fastCaptionLiteView(captionLiteObject, isRefresh);
    }

    /**
     * Forwards with a black background.
     */
    public synchronized boolean getSnapshot(Context context, float timeSec, Bitmap out, boolean isKeyFrame) {
        return getSnapshot(context, timeSec, out, isKeyFrame, Color.BLACK);
    }

    /**
     * Needs both arguments. Picture-in-picture mode reads the index before adding; normal mode
     * tears down any previously bound effect or mosaic, then rebuilds the binding for the current
     * canvas size.
     */
    public void updateDewatermark(BaseVirtualView baseView, DewatermarkObject dewatermark, boolean isRefresh) {
        if (dewatermark != null && baseView != null) {
            int location = -1;
            // The index is read before addPip so an object already in the timeline keeps its
            // position and is re-applied in place rather than inserted.
            if (pipModeEnabled) {
                location = pipTimeline.indexOfPip(dewatermark);
            }
            if (pipModeEnabled) {
                pipTimeline.addPip(dewatermark);
                if (location >= 0) {
                    VisualM visualM = pipTimeline.getVisualAt(location + 1);
                    visualM = visualM == null ? getInsertAt(4) : visualM;
                    pipTimeline.applyWatermark(dewatermark, visualM, isRefresh);
                } else {
                    pipTimeline.insertPip(dewatermark, null, -1, false, 0, true, isRefresh);
                }
            } else {
                // Detaching first keeps a repeated update from leaving an old effect or blend
                // visual in the view.
                detachDewatermark(baseView, dewatermark);
                if (!dewatermarks.contains(dewatermark)) {
                    dewatermarks.add(dewatermark);
                }
                // detachDewatermark has just set the binding to null, so any internal object read
                // below comes from this call.
                WatermarkApplier.applyCanvasSize(dewatermark, canvasSize);
                Object internalObject = dewatermark.getBindObject();
                if (internalObject instanceof MosaicFilter) {
                    MosaicFilter visualObject = (MosaicFilter) internalObject;
                    blendVisuals.add(visualObject.getBlendVisual());
                    M baseInput = visualObject.getTimeline();
                    // The blend visual is always recorded in blendVisuals but only placed in the
                    // view when its timeline span is non-empty, e.g. from 2 and to 2 skips
                    // placement.
                    if (baseInput.getTimelineFrom() < baseInput.getTimelineTo()) {
                        baseView.swapVisuals(visualObject.getBlendVisual(), getInsertAt(7), false, false);
                    }
                } else if (internalObject instanceof AnimationEffects) {
                    AnimationEffects effects = (AnimationEffects) internalObject;
                    dewatermarkEffects.add(effects);
                    // Dewatermark effects are anchored at getInsertAt(7), the first visual after
                    // the blend layer.
                    baseView.swapVisuals(effects, getInsertAt(7), false, false);
                }
            }
        }
    }

    public void updatePip(Pip item, boolean refreshOnGLThread) {
        particleManager.updatePip(item, refreshOnGLThread);
    }

    /**
     * Both arguments must be non-null. In picture-in-picture mode an existing subtitle is
     * re-applied at the next item's visual and a new one is inserted; normal mode replaces its
     * view at the caption layer's anchor.
     */
    public void updateSubtitleObject(BaseVirtualView baseView, CaptionLiteObject subtitle, boolean isRefresh) {
        if (subtitle != null && baseView != null) {
            if (pipModeEnabled) {
                int location = pipTimeline.indexOfPip(subtitle);
                VisualM visualM = null;
                if (location >= 0) {
                    visualM = pipTimeline.getVisualAt(location + 1);
                }
                visualM = visualM == null ? getInsertAt(4) : visualM;
                if (location >= 0) {
                    pipTimeline.applyCaptionLite(subtitle, visualM, true);
                } else {
                    pipTimeline.insertPip(subtitle, visualM, -1, false, 0, true, isRefresh);
                }
            } else {
                if (!captions.contains(subtitle)) {
                    captions.add(subtitle);
                }
                extVirtual.deleteSubtitleView(baseView.getExtVirtualView(), subtitle, seoObjects);
                extVirtual.updateSubtitleView(baseView.getExtVirtualView(), subtitle, seoObjects,
                        getInsertAt(5), isRefresh);
            }
        }
    }

    /**
     * Writes a snapshot of the given size to a file through EditorUtils2; timeSec stays in seconds
     * here.
     */
    public static boolean getSnapShot(String path, String outputImagePath, float timeSec, int width, int height) {
        return EditorUtils2.getSnapshot(path, outputImagePath, timeSec, width, height);
    }

    /**
     * Inserts item after followafter through particleManager and returns its result.
     */
    public boolean addPip(Pip item, Pip followafter, boolean refresh) {
        return particleManager.addPipAfter(item, followafter, refresh);
    }

    public synchronized boolean getSnapshot(Context context, float timeSec, Bitmap out, boolean isKeyFrame, int background) {
        return getSnapshot(context, timeSec, out, isKeyFrame, false, background);
    }

    /**
     * Applies every config to every filter visual in list order, the first with a true flag, e.g.
     * three configs give true, false, false, and always ends each visual with
     * addFilterTypeFinished, even with no configs.
     */
    public void applyFilterConfigs() {
        for (VisualM visual : filterVisuals) {
            for (int i = 0; i < filterConfigs.size(); i++) {
                VisualFilterConfig config = filterConfigs.get(i);
                visual.addFilterType(config.getId(), config.build(), i == 0);
            }
            visual.addFilterTypeFinished();
        }
    }

    /**
     * Parameter order differs from the six-argument form, so isKeyFrame and removeLogo are swapped
     * on forwarding; the background is black.
     */
    public synchronized boolean getSnapshot(Context context, float timeSec, Bitmap out, boolean removeLogo, boolean isKeyFrame) {
        return getSnapshot(context, timeSec, out, isKeyFrame, removeLogo, Color.BLACK);
    }

    /**
     * Both boolean flags here lead to a side limit of 2; filterCropIdx is not forwarded.
     */
    public static float getMediaObjectOutSize(List<Scene> scenes, float playbackSec, Size outVideoSize, boolean isSencePlay, boolean filterCropIdx) {
        return VideoCoreUtils.fitSceneSize(scenes, playbackSec, outVideoSize, isSencePlay, 2);
    }

    /**
     * In normal mode extVirtual prepares the template's render objects before the template leaves
     * captions; a view refresh happens only when refresh is true.
     */
    public final void deleteSubtitleObject(CaptionExtObject captionExtObject, boolean refresh) {
        if (captionExtObject != null && baseView != null) {
            if (pipModeEnabled) {
                pipTimeline.removePip(captionExtObject, refresh);
            } else {

                CaptionScene scene = getSceneTarget(captionExtObject);
                extVirtual.prepareCaptionExt(scene, captionExtObject, seoObjects);
                captions.remove(captionExtObject);
                if (refresh) {
                    baseView.refresh();
                }
            }

        }
    }

    public static float getMediaObjectOutSize(List<Scene> sceneList, float playbackSec, Size outVideoSize, boolean isSencePlay, int limitSideSize) {
        return VideoCoreUtils.fitSceneSize(sceneList, playbackSec, outVideoSize, isSencePlay, limitSideSize);
    }

    /**
     * The longest canvas side is the limit and width/height the ratio, e.g. 1080x1920 gives 1920
     * and 0.5625; a zero height makes the float ratio Infinity, or NaN when both sides are 0.
     */
    public void applyLayoutLimits(BaseVirtualView baseView) {
        int outsize = canvasSize.max();
        baseView.setLayoutLimits(outsize, (canvasSize.width * 1.0f / canvasSize.height), false);
    }

    /**
     * Delegates to BlendVisualUtils with the current captions, canvas size and layout helper.
     */
    public List<Object> collectCaptionObjects(boolean enforce) {
        return BlendVisualUtils.collectCaptions(captions, canvasSize, layoutHelper, enforce);
    }

    /**
     * A template with no apply scene targets the whole view, which needs baseView; otherwise a new
     * SceneGroup wraps that scene's group on each call.
     */
    private CaptionScene getSceneTarget(CaptionExtObject captionExtObject) {
        Scene scene = captionExtObject.getApplyScene();
        CaptionScene captionScene;
        if (scene == null) {
            captionScene = baseView.getExtVirtualView();
        } else {
            captionScene = new SceneGroup(scene.getExtScene().getMGroup());
        }
        return captionScene;
    }

    /**
     * Unbinds first, then hands the old effect or mosaic blend visual to the view with false,
     * drops it from its list and frees it; a null view skips only the view step.
     */
    private void detachDewatermark(BaseVirtualView baseView, DewatermarkObject dewatermark) {
        Object internalObject = dewatermark.getBindObject();
        dewatermark.bindInternalObject(null);
        if (internalObject instanceof AnimationEffects) {
            AnimationEffects effects = (AnimationEffects) internalObject;
            dewatermarkEffects.remove(effects);
            if (baseView != null) {
                baseView.addVisual(effects, false);
            }
            effects.recycle();
        } else if (internalObject instanceof MosaicFilter) {
            MosaicFilter mosaicFilter = (MosaicFilter) internalObject;
            if (baseView != null) {
                baseView.addVisual(mosaicFilter.getBlendVisual(), false);
            }
            blendVisuals.remove(mosaicFilter.getBlendVisual());
            mosaicFilter.release();
        }
    }

    /**
     * Appends to the caller's lists rather than replacing them; every dewatermark's canvas size is
     * applied first so each bound object is current.
     */
    public void collectDewatermarkVisuals(List<BlendVisualM> onMainVisuals, List<AnimationEffects> effects) {
        int pos = 0;
        int size = dewatermarks.size();
        for (int i = 0; i < size; i++) {
            DewatermarkObject dewatermarkObject = dewatermarks.get(pos);
            WatermarkApplier.applyCanvasSize(dewatermarkObject, canvasSize);
            Object object = dewatermarkObject.getBindObject();
            if (object instanceof MosaicFilter) {
                MosaicFilter mosaicFilter = (MosaicFilter) object;
                onMainVisuals.add(mosaicFilter.getBlendVisual());
            } else if (object instanceof AnimationEffects) {
                effects.add((AnimationEffects) object);
            }
            pos++;
        }
    }

    /**
     * Returns a new list of effects built from the given resources.
     */
    private List<AnimationEffects> convertEffects(List<EffectResource> pendingEffectsAfter) {
        return EditorUtils2.getEffectFiltersForList(pendingEffectsAfter);
    }

    /**
     * Finds the visual a layer of the given type is inserted at; when that layer
     * is empty (or not looked at), falls through to the next layer in draw order.
     */
    public final VisualM findInsertAt(int type, boolean recursive) {
        // With titlingAndSpEffectOuter false the walk is 0, 1, 2, 3, 4, 5, 6, 7, 9, 10; when true
        // it is 0, 1, 2, 3, 4, 6, 7, 8, 5, 9, 10. Type 8 is entered by fall-through only in the
        // second order.
        if (type == 0) {
            if (recursive && !visualList.isEmpty()) {
                return visualList.get(0);
            }
            return findInsertAt(1, true);
        } else if (type == 1) {
            if (recursive && !effectsBefore.isEmpty()) {
                return effectsBefore.get(0);
            }
            return findInsertAt(2, true);
        } else if (type == 2) {
            VisualM visualM = null;
            if (recursive) {
                visualM = mainObjects.getFirstVisual();
            }
            return visualM == null ? findInsertAt(3, true) : visualM;
        } else if (type == 3) {
            if (recursive && effectsAfter.size() > 0) {
                return effectsAfter.get(0);
            }
            return findInsertAt(4, true);
        } else if (type == 4) {
            VisualM visualM = null;
            if (recursive) {
                visualM = pipTimeline.getFirstVisual();
            }
            if (visualM != null) {
                return visualM;
            }
            // Picture-in-picture visuals are followed by the media layer 6 instead of the caption
            // layer 5 in this mode.
            if (titlingAndSpEffectOuter) {
                return findInsertAt(6, true);
            }
            return findInsertAt(5, true);
        } else if (type == 6) {
            if (recursive && null != mediaObject2s && !mediaObject2s.isEmpty()) {
                return (VisualM) mediaObject2s.get(0);
            }
            return findInsertAt(7, true);
        } else if (type == 7) {
            if (recursive && !blendVisuals.isEmpty()) {
                return blendVisuals.get(0);
            }
            // Only in this mode does the blend layer fall through to the doodle layer.
            if (titlingAndSpEffectOuter) {
                return findInsertAt(8, true);
            }
            return findInsertAt(9, true);
        } else if (type == 8) {
            if (recursive && !doodles.isEmpty()) {
                return doodles.get(0).getDoodleObject();
            }
            // Doodles are followed by captions here, which then continue to 9; in the default
            // order type 8 goes straight to 9.
            if (titlingAndSpEffectOuter) {
                return findInsertAt(5, true);
            }
            return findInsertAt(9, true);
        } else if (type == 5) {
            if (recursive && !seoObjects.isEmpty()) {
                Object object = seoObjects.get(0);
                if (object instanceof SEO) {
                    return (SEO) object;
                } else if (object instanceof CaptionSeo) {
                    return ((CaptionSeo) object).getInsertAt();
                }
            }
            // In the default order captions are followed by layer 6 instead, so captions sit
            // before the media and blend layers.
            if (titlingAndSpEffectOuter) {
                return findInsertAt(9, true);
            }
            return findInsertAt(6, true);
        } else if (type == 9) {
            VisualM visualM = null;
            if (recursive) {
                visualM = pipObjects.getFirstVisual();
            }
            if (visualM != null) {
                return visualM;
            }
            // The pip media layer falls through to the text layer.
            return findInsertAt(10, true);

        } else if (type == 10) {
            VisualM visualM = null;
            if (recursive) {
                visualM = textObjects.getFirstVisual();
            }
            if (visualM != null) {
                return visualM;
            }
        }

        // Reached when the text layer is empty or not looked at, or for an unknown type: there is
        // no anchor.
        return null;
    }

    /**
     * A watermark builder takes precedence over a plain watermark; the trailer is added
     * independently whenever one is set.
     */
    public void applyWatermarkAndTrailer(EnhanceVideoEditor editor) {
        if (null != watermarkBuilder) {
            applyWatermark(watermarkBuilder.apply(), editor);
        } else if (null != watermark) {
            applyWatermark(watermark, editor);
        }
        if (null != trailer) {
            applyTrailer(editor);
        }
    }

    /**
     * Delegates to EditorUtils2 with the stored trailer.
     */
    public void applyTrailer(EnhanceEditorOrPlayerBase base) {
        EditorUtils2.addTrailer(base, trailer);
    }

    /**
     * The final flag is true for every subclass except VirtualVideo.
     */
    public void applyWatermark(Watermark watermark, EnhanceVideoEditor editor) {
        EditorUtils2.addWatermark(watermark, editor, canvasSize, extVirtual.getWatermarkParams(),
                !(this instanceof VirtualVideo));
    }

    /**
     * Objects of any other type are left alone.
     */
    private void recycleSeo(Object object) {
        if (object instanceof SEO) {
            ((SEO) object).recycle();
        } else if (object instanceof CaptionSeo) {
            ((CaptionSeo) object).recycle();
        }
    }

    /**
     * Overlay and picture-in-picture media handling is left to subclasses.
     */
    public abstract void addOverLayMediaObject(Object item);

    public abstract void addPIPMediaObject(Object item);

    public abstract void deleteOverLayMediaObject(Object item);

    public abstract void deletePIPMediaObject(Object item);

    @Override
    public abstract BaseVirtualView getVirtualView();

    /**
     * Reached through release and therefore through finalize.
     */
    public abstract void reset();

    /**
     * Every getSnapshot overload above ends here.
     */
    public abstract boolean getSnapshot(Context context, float timeSec, Bitmap out, boolean isKeyFrame, boolean removeLogo, int background);



    /**
     * Watermark setup is left to subclasses.
     */
    public abstract void setWatermark(Object item);

    public abstract void updateOverLayMediaObject(Object item);

    public abstract void updateOverLayMediaObject(Object item, boolean refresh);

    /**
     * Subclass hook for moving a picture-in-picture media item relative to another.
     */
    public abstract boolean updatePIPMediaInsertAt(Object item, Object object,
                                                   boolean refresh);

    public abstract void updatePIPMediaObject(Object item);

    public abstract void updatePIPMediaObject(Object item, boolean refresh);

    public abstract void updatePIPMediaObject(Object item, @Option int attachType,
                                              boolean onGlThread);

    /**
     * Float width and height pair that can travel in a Parcel; writeToParcel writes width then
     * height and the Parcel constructor reads them back in that order, so both must change
     * together.
     */
    @Keep
    public static class SizeF implements Parcelable {
        private float width;
        private float height;

        /**
         * Copies the two values from another SizeF.
         */
        public SizeF(SizeF size) {
            width = size.width;
            height = size.height;
        }

        public SizeF(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public float getHeight() {
            return height;
        }

        public float getWidth() {
            return width;
        }

        public float max() {
            return Math.max(width, height);
        }

        public void set(float width, float height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            // Includes Object.toString's class name and hash before the values.
            return super.toString() + " w:" + width + ",h:" + height;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(width);
            dest.writeFloat(height);
        }

        /**
         * Rebuilds each SizeF through the Parcel constructor.
         */
        public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
            @Override
            public SizeF createFromParcel(Parcel in) {
                return new SizeF(in);
            }

            @Override
            public SizeF[] newArray(int size) {
                return new SizeF[size];
            }
        };

        public SizeF(Parcel in) {
            width = in.readFloat();
            height = in.readFloat();
        }
    }

    /**
     * Integer size that adds accessors, max, min and set over EnhanceVideoEditor.Size, whose width
     * and height fields it reads and writes directly.
     */
    @Keep
    public static class Size extends EnhanceVideoEditor.Size {

        /**
         * Copies only the width and height of the given size.
         */
        public Size(EnhanceVideoEditor.Size size) {
            this(size.width, size.height);
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Used by applyLayoutLimits to turn the canvas into a single side limit.
         */
        public int max() {
            return Math.max(width, height);
        }

        /**
         * Ignores a non-positive side, e.g. 1080x1920 gives 1080, 1080x0 gives 1080 and 0x720
         * gives 720; with width 0 the height is returned as is.
         */
        public int min() {
            return width > 0 && height > 0 ? Math.min(width, height) : width > 0 ? width : height;
        }

        public void set(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "Size w:" + width + ",h:" + height;
        }

        /**
         * Stores both values through the parent constructor.
         */
        public Size(int width, int height) {
            super(width, height);
        }
    }
}
