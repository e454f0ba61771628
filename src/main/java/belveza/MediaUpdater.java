/*
 * Pushes a media object's current settings onto its render objects: the image arguments, an inner
 * MGroup from q() and an outer MGroup from x(). Each entry point switches on the v() value (0, 1
 * or 2), builds a layout plan through EffectBuilder or QuadCalculator, and applies it through
 * VisualHelper. Each one ends with the same rebuild order: images first, then the inner group,
 * then the outer one. refreshMedia and applyAnimatedState also refresh bindings and opacity or
 * filters before rebuilding. applyBlendState only places show rectangles, and updateTimelineRange
 * only re-binds time ranges.
 */
package belveza;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.List;

public class MediaUpdater {

    /**
     * The plan built in cases 0 and 1 later decides, in restoreVisibility, whether opacity is
     * reset or filters are reapplied. Case 2 builds only a quad and leaves plan null, so it always
     * reaches the filter branch there.
     */
    public static void refreshMedia(MediaObject media, ImageObject imageObject,
                                    List<ImageObject> imageList, boolean applyClip) {
        MGroup outer = media.getInternalObj().x();
        MGroup inner = media.getInternalObj().q();
        int track = media.getInternalObj().t();
        int type = media.getInternalObj().v();

        LayoutResults.AnimationPlan plan = null;
        // Cases 0 and 1 prefer the inner group and otherwise fall back to the media's bound image,
        // not the imageObject argument. They differ only in that case 1 lets a true E() suppress
        // the group's show rectangle and angle.
        switch (type) {
            case 0:
                ImageObject binded0 = media.getBindedImageObject();
                if (inner != null) {
                    plan = EffectBuilder.buildGroupPlan(media, inner, binded0,
                            media.getInternalObj().y(),
                            media.getInternalObj().w());
                    // The plan's opacity flag is recorded through e() before the visual is
                    // applied. restoreVisibility reads the same flag from the plan again.
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    VisualHelper.applyVisual(media, track, inner, plan.getQuad(), true);
                } else if (binded0 != null) {
                    plan = EffectBuilder.buildImagePlan(media, binded0,
                            media.getInternalObj().y(),
                            media.getInternalObj().w());
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    VisualHelper.applyVisual(media, track, binded0, plan.getQuad(), true);
                }
                break;
            case 1:
                ImageObject binded1 = media.getBindedImageObject();
                if (inner != null) {
                    plan = EffectBuilder.buildGroupPlan(media, inner, binded1,
                            media.getInternalObj().y(),
                            media.getInternalObj().w());
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    VisualHelper.applyVisual(media, track, inner, plan.getQuad(),
                            !media.getInternalObj().E());
                } else if (binded1 != null) {
                    plan = EffectBuilder.buildImagePlan(media, binded1,
                            media.getInternalObj().y(),
                            media.getInternalObj().w());
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    VisualHelper.applyVisual(media, track, binded1, plan.getQuad(), true);
                }
                break;
            // Case 2 lays out only the imageObject argument, passing false plus the D(), y() and
            // w() values. With no imageObject, nothing is applied for this case.
            case 2:
                if (imageObject != null) {
                    Rect clip = media.getInternalObj().y();
                    LayoutResults.QuadPlan quad = QuadCalculator.calculateQuad(false, media, imageObject,
                            media.getInternalObj().D(), clip,
                            media.getInternalObj().w());
                    VisualHelper.applyVisual(media, track, imageObject, quad,
                            !media.getInternalObj().E());
                }
                break;
        }

        // Both binding updates run even when no branch matched, and they receive inner as it is,
        // possibly null.
        BindingUpdater.updateGroupBinding(inner, media);
        BindingUpdater.updateMediaBinding(inner, media);

        restoreVisibility(plan, media, inner, imageObject, imageList);

        // Leaf images are rebuilt before the groups that contain them. For case 2 the image flag
        // is true only when at least one group is missing; for example, inner set and outer null
        // gives rebuild(true). The imageList is rebuilt only when imageObject is null.
        if (imageObject != null) {
            if (type == 2) {
                imageObject.rebuild(inner == null || outer == null);
            } else {
                imageObject.rebuild(false);
            }
        } else if (imageList != null) {
            for (ImageObject entry : imageList) {
                entry.rebuild(false);
            }
        }

        // applyClip reaches only the two group rebuilds, never the images.
        if (inner != null) {
            inner.rebuild(applyClip);
        }
        if (outer != null) {
            outer.rebuild(applyClip);
        }
    }

    /**
     * With a plan whose flag is set, imageObject (or each imageList entry when imageObject is
     * null) and the inner group are forced to opacity 1.0. With the flag clear, only the inner
     * group gets its filter reapplied and the images are left as they are. With no plan, filters
     * go to imageObject or else to every imageList entry.
     */
    public static void restoreVisibility(LayoutResults.AnimationPlan plan, MediaObject media, MGroup inner,
                                          ImageObject imageObject, List<ImageObject> imageList) {
        if (plan != null) {
            if (plan.shouldResetOpacity()) {
                if (imageObject != null) {
                    EffectFilters.setOpacity(imageObject, 1.0f);
                } else if (imageList != null) {
                    for (ImageObject entry : imageList) {
                        EffectFilters.setOpacity(entry, 1.0f);
                    }
                }
                if (inner != null) {
                    EffectFilters.setOpacity(inner, 1.0f);
                }
            } else if (inner != null) {
                EffectFilters.applyFilterToGroup(media, inner);
            }
        } else if (imageObject != null) {
            EffectFilters.applyFilterToImage(media, imageObject);
        } else if (imageList != null) {
            for (ImageObject entry : imageList) {
                EffectFilters.applyFilterToImage(media, entry);
            }
        }
    }

    /**
     * This follows refreshMedia, but the image branches differ. Case 0 tests imageObject yet lays
     * out the bound image, and it lets E() gate the show rectangle in both branches. Case 1 uses
     * the imageObject argument for both the group plan and the image plan.
     */
    public static void applyAnimatedState(MediaObject media, ImageObject imageObject,
                                          List<ImageObject> imageList, boolean applyClip) {
        MGroup outer = media.getInternalObj().x();
        MGroup inner = media.getInternalObj().q();
        Rect clip = media.getInternalObj().y();
        LayoutResults.AnimationPlan plan = null;
        LayoutResults.QuadPlan quad = null;

        // The case 2 quad is computed before the switch, so it is built whenever imageObject is
        // present.
        if (imageObject != null) {
            quad = QuadCalculator.calculateQuad(false, media, imageObject,
                    media.getInternalObj().D(), clip,
                    media.getInternalObj().w());
        }

        int track = media.getInternalObj().t();
        int type = media.getInternalObj().v();

        switch (type) {
            case 0:
                if (inner != null) {
                    plan = EffectBuilder.buildGroupPlan(media, inner, media.getBindedImageObject(),
                            media.getInternalObj().y(),
                            media.getInternalObj().w());
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    VisualHelper.applyVisual(media, track, inner, plan.getQuad(),
                            !media.getInternalObj().E());
                } else if (imageObject != null) {
                    plan = EffectBuilder.buildImagePlan(media, media.getBindedImageObject(),
                            media.getInternalObj().y(),
                            media.getInternalObj().w());
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    VisualHelper.applyVisual(media, track, media.getBindedImageObject(),
                            plan.getQuad(), !media.getInternalObj().E());
                }
                break;
            case 1:
                if (inner != null) {
                    plan = EffectBuilder.buildGroupPlan(media, inner, imageObject,
                            media.getInternalObj().y(),
                            media.getInternalObj().w());
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    VisualHelper.applyVisual(media, track, inner, plan.getQuad(),
                            !media.getInternalObj().E());
                } else if (imageObject != null) {
                    plan = EffectBuilder.buildImagePlan(media, imageObject,
                            media.getInternalObj().y(),
                            media.getInternalObj().w());
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    VisualHelper.applyVisual(media, track, imageObject, plan.getQuad(), true);
                }
                break;
            case 2:
                if (imageObject != null) {
                    VisualHelper.applyVisual(media, track, imageObject, quad,
                            !media.getInternalObj().E());
                }
                break;
        }

        BindingUpdater.updateGroupBinding(inner, media);
        BindingUpdater.updateMediaBinding(inner, media);

        // Bindings and visibility are settled here before any rebuild call, matching refreshMedia.
        restoreVisibility(plan, media, inner, imageObject, imageList);

        if (imageObject != null) {
            if (type == 2) {
                imageObject.rebuild(inner == null || outer == null);
            } else {
                imageObject.rebuild(false);
            }
        } else if (imageList != null) {
            for (ImageObject entry : imageList) {
                entry.rebuild(false);
            }
        }

        if (inner != null) {
            inner.rebuild(applyClip);
        }
        if (outer != null) {
            outer.rebuild(applyClip);
        }
    }

    /**
     * This path only repositions. It builds plans with EffectBuilder.buildPlan against inner or
     * imageObject, records the opacity flag through e(), and sets show rectangles. It calls no
     * applyVisual, binding update or restoreVisibility.
     */
    public static void applyBlendState(MediaObject media, ImageObject imageObject,
                                       List<ImageObject> imageList, boolean applyClip) {
        MGroup outer = media.getInternalObj().x();
        MGroup inner = media.getInternalObj().q();
        Rect clip = media.getInternalObj().y();
        LayoutResults.QuadPlan quad = null;

        if (imageObject != null) {
            quad = QuadCalculator.calculateQuad(false, media, imageObject,
                    media.getInternalObj().D(), clip,
                    media.getInternalObj().w());
        }

        int type = media.getInternalObj().v();

        // Cases 0 and 1 run identical code. For the inner group, a true E() skips the show
        // rectangle, while the image branch always sets it.
        switch (type) {
            case 0:
                if (inner != null) {
                    LayoutResults.AnimationPlan plan = EffectBuilder.buildPlan(false, media, imageObject,
                            media.getInternalObj().y(),
                            media.getInternalObj().w(), inner);
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    if (!media.getInternalObj().E()) {
                        VisualHelper.applyShowRect(media, inner, plan.getQuad());
                    }
                } else if (imageObject != null) {
                    LayoutResults.AnimationPlan plan = EffectBuilder.buildPlan(false, media, imageObject,
                            media.getInternalObj().y(),
                            media.getInternalObj().w(), imageObject);
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    VisualHelper.applyShowRect(media, imageObject, plan.getQuad());
                }
                break;
            case 1:
                if (inner != null) {
                    LayoutResults.AnimationPlan plan = EffectBuilder.buildPlan(false, media, imageObject,
                            media.getInternalObj().y(),
                            media.getInternalObj().w(), inner);
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    if (!media.getInternalObj().E()) {
                        VisualHelper.applyShowRect(media, inner, plan.getQuad());
                    }
                } else if (imageObject != null) {
                    LayoutResults.AnimationPlan plan = EffectBuilder.buildPlan(false, media, imageObject,
                            media.getInternalObj().y(),
                            media.getInternalObj().w(), imageObject);
                    media.getInternalObj().e(plan.shouldResetOpacity());
                    VisualHelper.applyShowRect(media, imageObject, plan.getQuad());
                }
                break;
            // Case 2 uses the precomputed quad and builds no plan, so e() is not updated for it.
            case 2:
                if (imageObject != null && !media.getInternalObj().E()) {
                    VisualHelper.applyShowRect(media, imageObject, quad);
                }
                break;
        }

        if (imageObject != null) {
            if (type == 2) {
                imageObject.rebuild(inner == null || outer == null);
            } else {
                imageObject.rebuild(false);
            }
        } else if (imageList != null) {
            for (ImageObject entry : imageList) {
                entry.rebuild(false);
            }
        }

        if (inner != null) {
            inner.rebuild(applyClip);
        }
        if (outer != null) {
            outer.rebuild(applyClip);
        }
    }

    /**
     * Only type 1 changes timing. It binds the image timeline, and when an outer group exists and
     * n() is null, it copies the media's timeline bounds into the internal object and the outer
     * group. Every type then runs the shared rebuild sequence.
     */
    public static void updateTimelineRange(MediaObject media, ImageObject imageObject,
                                           List<ImageObject> imageList, boolean applyClip) {
        MGroup outer = media.getInternalObj().x();
        MGroup inner = media.getInternalObj().q();
        int type = media.getInternalObj().v();

        if (type == 1) {
            EffectBuilder.bindImageTimeline(media, imageObject);
            if (outer != null && media.getInternalObj().n() == null) {
                // The outer group receives s2ms-converted ints, while a() receives the original
                // getTimelineFrom and getTimelineTo values.
                int from = MiscUtils.s2ms(media.getTimelineFrom());
                int to = MiscUtils.s2ms(media.getTimelineTo());
                media.getInternalObj().a(media.getTimelineFrom(),
                        media.getTimelineTo());
                outer.setTimelineRange(from, to);
            }
        }

        if (imageObject != null) {
            if (type == 2) {
                imageObject.rebuild(inner == null || outer == null);
            } else {
                imageObject.rebuild(false);
            }
        } else if (imageList != null) {
            for (ImageObject entry : imageList) {
                entry.rebuild(false);
            }
        }

        if (inner != null) {
            inner.rebuild(applyClip);
        }
        if (outer != null) {
            outer.rebuild(applyClip);
        }
    }
}
