/*
 * Pushes a MediaObject's layout, filters, blending and fade onto its render objects and then
 * rebuilds them. The render objects are a preview ImageObject, an optional list of ImageObjects,
 * and a child and parent MGroup taken from the internal object. Work branches on the internal
 * media type. Types 0 and 1 go through SceneClipBuilder, which returns an EffectBundle; its
 * full-alpha flag sets hasAnimation and its placement goes to MediaRenderHelper. Type 2 is laid
 * out directly with MediaLayoutUtils. Each public entry ends by rebuilding in the same order: the
 * preview or else each list item, then the child group, then the parent group.
 */
package timeline;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.List;

public class MediaObjectUpdater {

    public static void updateMediaObject(MediaObject mediaObject,
                                          ImageObject previewObject, List<ImageObject> imageObjects,
                                          boolean forceEffectRebuild) {
        // The parent group and the child group may each be null, and each branch checks for that.
        MGroup primaryObject = mediaObject.getInternalObj().getMGroup();
        MGroup effectObject = mediaObject.getInternalObj().getChildGroup();
        Rect maxDisplaySize = mediaObject.getInternalObj().getSceneRect();
        // The bundle stays null for type 2, and for types 0 and 1 when there is neither a child
        // group nor a bound image, which sends applyFade down its per-object alpha blend path.
        LayoutResult.EffectBundle effectBundle = null;

        final int index = mediaObject.getInternalObj().getZOrder();
        final int type = mediaObject.getInternalObj().getMediaType();
        // Type 1 places the child group only when its show rect is not fixed, but a plain bound
        // image is always placed; type 0 places both unconditionally.
        if (type == 1) {
            ImageObject imageObject = mediaObject.getBindedImageObject();
            if (effectObject != null) {
                effectBundle = SceneClipBuilder.prepareGroupObject(mediaObject, effectObject, imageObject, maxDisplaySize, mediaObject.getInternalObj().getClipRect());
                // hasAnimation mirrors the bundle's full-alpha flag.
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                MediaRenderHelper.applyVisual(mediaObject, index, effectObject, effectBundle.getPlacement(), !mediaObject.getInternalObj().isShowRectFixed());
            } else if (imageObject != null) {
                effectBundle = SceneClipBuilder.prepareImageObject(mediaObject, imageObject, maxDisplaySize, mediaObject.getInternalObj().getClipRect());
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                MediaRenderHelper.applyVisual(mediaObject, index, imageObject, effectBundle.getPlacement(), true);
            }
        } else if (type != 0) {
            if (type == 2 && previewObject != null) {
                LayoutResult.PlacementInfo placementInfo = MediaLayoutUtils.layoutMedia(false, mediaObject, previewObject, false, maxDisplaySize, mediaObject.getInternalObj().getClipRect());
                MediaRenderHelper.applyVisual(mediaObject, index, previewObject, placementInfo, !mediaObject.getInternalObj().isShowRectFixed());
            }
        } else {
            ImageObject imageObject = mediaObject.getBindedImageObject();
            if (effectObject != null) {
                effectBundle = SceneClipBuilder.prepareGroupObject(mediaObject, effectObject, imageObject, maxDisplaySize, mediaObject.getInternalObj().getClipRect());
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                MediaRenderHelper.applyVisual(mediaObject, index, effectObject, effectBundle.getPlacement(), true);
            } else if (imageObject != null) {
                effectBundle = SceneClipBuilder.prepareImageObject(mediaObject, imageObject, maxDisplaySize, mediaObject.getInternalObj().getClipRect());
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                MediaRenderHelper.applyVisual(mediaObject, index, imageObject, effectBundle.getPlacement(), true);
            }
        }

        // HDR and fog state are copied for every media type, after the visuals are applied and
        // before the fade.
        ImageStateCopier.syncHdrState(effectObject, mediaObject);
        ImageStateCopier.syncFogState(effectObject, mediaObject);
        applyFade(effectBundle, mediaObject, effectObject, previewObject, imageObjects);

        // The preview takes precedence over the list, so list items are rebuilt only when there is
        // no preview. For type 2 the preview gets true unless both groups exist; for example, a
        // child group with no parent group gives true.
        if (previewObject != null) {
            if (type == 2) {
                previewObject.rebuild(!(effectObject != null && primaryObject != null));
            } else {
                previewObject.rebuild(false);
            }
        } else if (imageObjects != null) {
            for (ImageObject visual : imageObjects) {
                visual.rebuild(false);
            }
        }
        // Groups are rebuilt after the images, child before parent, and only the groups receive
        // forceEffectRebuild.
        if (effectObject != null) {
            effectObject.rebuild(forceEffectRebuild);
        }
        if (primaryObject != null) {
            primaryObject.rebuild(forceEffectRebuild);
        }
    }

    /**
     * There are three cases. A full-alpha bundle sets fade alpha to 1.0 on the preview (or else on
     * each list item) and on the child group. A bundle without full alpha blends only the child
     * group. With no bundle, an alpha blend is applied to the preview or else to each list item.
     */
    public static void applyFade(LayoutResult.EffectBundle effectBundle, MediaObject mediaObject, MGroup effectObject, ImageObject previewObject, List<ImageObject> imageObjects) {
        if (effectBundle != null) {
            if (effectBundle.isFullAlpha()) {
                if (previewObject != null) {
                    VideoCoreUtils.setFadeFromAlpha(previewObject, 1.0f);
                } else if (imageObjects != null) {
                    for (ImageObject imageObject : imageObjects) {
                        VideoCoreUtils.setFadeFromAlpha(imageObject, 1.0f);
                    }
                }
                if (effectObject != null) {
                    VideoCoreUtils.setFadeFromAlpha(effectObject, 1.0f);
                }
            } else if (effectObject != null) {
                VideoCoreUtils.applyGroupBlend(mediaObject, effectObject);
            }
        } else if (previewObject != null) {
            VideoCoreUtils.applyAlphaBlend(mediaObject, previewObject);
        } else if (imageObjects != null) {
            for (ImageObject imageObject : imageObjects) {
                VideoCoreUtils.applyAlphaBlend(mediaObject, imageObject);
            }
        }
    }

    /**
     * Follows updateMediaObject, but for type 1 the preview rather than the bound image is laid
     * out. The type 0 image branch also differs: it checks for a preview, and its animation step
     * follows the show-rect-fixed flag.
     */
    public static void refreshMediaObject(MediaObject mediaObject,
                                           ImageObject previewObject, List<ImageObject> imageObjects,
                                           boolean forceEffectRebuild) {
        MGroup primaryObject = mediaObject.getInternalObj().getMGroup();
        MGroup effectObject = mediaObject.getInternalObj().getChildGroup();
        Rect maxDisplaySize = mediaObject.getInternalObj().getSceneRect();
        // The placement is computed for every type whenever a preview exists, but only the type 2
        // branch reads it.
        LayoutResult.PlacementInfo placementInfo = previewObject != null ? MediaLayoutUtils.layoutMedia(false, mediaObject, previewObject, false, maxDisplaySize, mediaObject.getInternalObj().getClipRect()) : null;
        LayoutResult.EffectBundle effectBundle = null;
        final int index = mediaObject.getInternalObj().getZOrder();
        final int type = mediaObject.getInternalObj().getMediaType();
        if (type == 1) {
            if (effectObject != null) {
                // Here the preview is passed as the image, where updateMediaObject passes the
                // bound image object.
                effectBundle = SceneClipBuilder.prepareGroupObject(mediaObject, effectObject, previewObject, maxDisplaySize, mediaObject.getInternalObj().getClipRect());
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                MediaRenderHelper.applyVisual(mediaObject, index, effectObject, effectBundle.getPlacement(), !mediaObject.getInternalObj().isShowRectFixed());
            } else if (previewObject != null) {
                effectBundle = SceneClipBuilder.prepareImageObject(mediaObject, previewObject, maxDisplaySize, mediaObject.getInternalObj().getClipRect());
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                MediaRenderHelper.applyVisual(mediaObject, index, previewObject, effectBundle.getPlacement(), true);
            }
        } else if (type == 0) {
            if (effectObject != null) {
                effectBundle = SceneClipBuilder.prepareGroupObject(mediaObject, effectObject, mediaObject.getBindedImageObject(), maxDisplaySize, mediaObject.getInternalObj().getClipRect());
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                MediaRenderHelper.applyVisual(mediaObject, index, effectObject, effectBundle.getPlacement(), !mediaObject.getInternalObj().isShowRectFixed());
            } else if (previewObject != null) {
                effectBundle = SceneClipBuilder.prepareImageObject(mediaObject, mediaObject.getBindedImageObject(), maxDisplaySize, mediaObject.getInternalObj().getClipRect());
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                MediaRenderHelper.applyVisual(mediaObject, index, mediaObject.getBindedImageObject(), effectBundle.getPlacement(), !mediaObject.getInternalObj().isShowRectFixed());
            }
        } else if (type == 2 && previewObject != null) {
            MediaRenderHelper.applyVisual(mediaObject, index, previewObject, placementInfo, !mediaObject.getInternalObj().isShowRectFixed());
        }

        ImageStateCopier.syncHdrState(effectObject, mediaObject);
        ImageStateCopier.syncFogState(effectObject, mediaObject);
        applyFade(effectBundle, mediaObject, effectObject, previewObject, imageObjects);

        if (previewObject != null) {
            if (type == 2) {
                previewObject.rebuild(!(effectObject != null && primaryObject != null));
            } else {
                previewObject.rebuild(false);
            }
        } else if (imageObjects != null) {
            for (ImageObject visual : imageObjects) {
                visual.rebuild(false);
            }
        }
        if (effectObject != null) {
            effectObject.rebuild(forceEffectRebuild);
        }
        if (primaryObject != null) {
            primaryObject.rebuild(forceEffectRebuild);
        }
    }

    /**
     * Updates only show geometry, using buildAnimationBundle and applyAnimation. Filters, blend
     * parameters, flip, HDR and fog sync and the fade are not reapplied, but hasAnimation is still
     * refreshed from the bundle.
     */
    public static void refreshKeepingRect(MediaObject mediaObject, ImageObject previewObject, List<ImageObject> imageObjects, boolean forceEffectRebuild) {
        MGroup primaryObject = mediaObject.getInternalObj().getMGroup();
        MGroup effectObject = mediaObject.getInternalObj().getChildGroup();
        Rect maxDisplaySize = mediaObject.getInternalObj().getSceneRect();
        LayoutResult.PlacementInfo placementInfo = previewObject != null ? MediaLayoutUtils.layoutMedia(false, mediaObject, previewObject, false, maxDisplaySize, mediaObject.getInternalObj().getClipRect()) : null;
        LayoutResult.EffectBundle effectBundle;

        final int type = mediaObject.getInternalObj().getMediaType();
        if (type == 1) {
            if (effectObject != null) {
                effectBundle = SceneClipBuilder.buildAnimationBundle(false, mediaObject, previewObject, mediaObject.getInternalObj().getSceneRect(), mediaObject.getInternalObj().getClipRect(), effectObject);
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                // A fixed show rect suppresses placement of the child group, while the preview
                // branch below is placed regardless.
                if (!mediaObject.getInternalObj().isShowRectFixed()) {
                    MediaRenderHelper.applyAnimation(mediaObject, effectObject, effectBundle.getPlacement());
                }
            } else if (previewObject != null) {
                effectBundle = SceneClipBuilder.buildAnimationBundle(false, mediaObject, previewObject, mediaObject.getInternalObj().getSceneRect(), mediaObject.getInternalObj().getClipRect(), previewObject);
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                MediaRenderHelper.applyAnimation(mediaObject, previewObject, effectBundle.getPlacement());
            }
        } else if (type == 0) {
            if (effectObject != null) {
                effectBundle = SceneClipBuilder.buildAnimationBundle(false, mediaObject, previewObject, mediaObject.getInternalObj().getSceneRect(), mediaObject.getInternalObj().getClipRect(), effectObject);
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                if (!mediaObject.getInternalObj().isShowRectFixed()) {
                    MediaRenderHelper.applyAnimation(mediaObject, effectObject, effectBundle.getPlacement());
                }
            } else if (previewObject != null) {
                effectBundle = SceneClipBuilder.buildAnimationBundle(false, mediaObject, previewObject, mediaObject.getInternalObj().getSceneRect(), mediaObject.getInternalObj().getClipRect(), previewObject);
                mediaObject.getInternalObj().setHasAnimation(effectBundle.isFullAlpha());
                MediaRenderHelper.applyAnimation(mediaObject, previewObject, effectBundle.getPlacement());
            }
        } else if (type == 2 && previewObject != null && !mediaObject.getInternalObj().isShowRectFixed()) {
            MediaRenderHelper.applyAnimation(mediaObject, previewObject, placementInfo);
        }

        if (previewObject != null) {
            if (type == 2) {
                previewObject.rebuild(!(effectObject != null && primaryObject != null));
            } else {
                previewObject.rebuild(false);
            }
        } else if (imageObjects != null) {
            for (ImageObject visual : imageObjects) {
                visual.rebuild(false);
            }
        }
        if (effectObject != null) {
            effectObject.rebuild(forceEffectRebuild);
        }
        if (primaryObject != null) {
            primaryObject.rebuild(forceEffectRebuild);
        }
    }

    /**
     * Applies the time range and then rebuilds; for media types other than 1 it only rebuilds.
     */
    public static void applyTimeline(MediaObject mediaObject, ImageObject previewObject, List<ImageObject> imageObjects, boolean forceEffectRebuild) {
        MGroup primaryObject = mediaObject.getInternalObj().getMGroup();
        MGroup effectObject = mediaObject.getInternalObj().getChildGroup();

        final int type = mediaObject.getInternalObj().getMediaType();
        if (type == 1) {
            SceneClipBuilder.applyTimeRange(mediaObject, previewObject);
            // The range is set only while the internal object has none, so later calls keep the
            // first range unless something clears it.
            if (primaryObject != null && mediaObject.getInternalObj().getTimelineRange() == null) {
                // The group receives the from and to values converted by MiscUtils.s2ms as ints,
                // while the internal object stores the original values.
                int imageStart = MiscUtils.s2ms(mediaObject.getTimelineFrom());
                int imageEnd = MiscUtils.s2ms(mediaObject.getTimelineTo());
                mediaObject.getInternalObj().setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
                primaryObject.setTimelineRange(imageStart, imageEnd);
            }
        }

        if (previewObject != null) {
            if (type == 2) {
                previewObject.rebuild(!(effectObject != null && primaryObject != null));
            } else {
                previewObject.rebuild(false);
            }
        } else if (imageObjects != null) {
            for (ImageObject visual : imageObjects) {
                visual.rebuild(false);
            }
        }
        if (effectObject != null) {
            effectObject.rebuild(forceEffectRebuild);
        }
        if (primaryObject != null) {
            primaryObject.rebuild(forceEffectRebuild);
        }
    }
}
