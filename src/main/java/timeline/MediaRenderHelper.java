/*
 * Turns MediaObject settings into calls on VisualM render objects. Flip types become the integer
 * codes 0 to 3, and filters are chosen by whether the target is a group and by the media type.
 * Show geometry is set either as a rectangle, optionally animated or fitted to a placeholder
 * image, or as a four-corner quad. applyVisual chains filters, blend parameters, flip and,
 * optionally, applyAnimation, which also sets the show angle.
 */
package timeline;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

public class MediaRenderHelper {
    /**
     * Horizontal maps to 1, vertical to 2 and both to 3; anything else, including NONE and null,
     * maps to 0. matchesFlip checks the same pairing in reverse.
     */
    public static int flipToInt(FlipType flipType) {
        if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            return 1;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            return 2;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            return 3;
        }
        return 0;
    }

    /**
     * Without a placeholder in use, the rectangle is set as given, even if it is null or empty.
     * With one in use, the placeholder image is loaded, clipped to its full size, and the show
     * rect is fitted to its aspect ratio.
     */
    public static void setPlaceholderRect(RectF showRect, VisualM visualM) {
        if (!visualM.isMediaPlaceHolderUsing()) {
            visualM.setShowRectangle(showRect);
            return;
        }
        // A null or empty rectangle leaves the placeholder target unchanged.
        if (showRect == null || showRect.isEmpty()) return;
        try {
            M placeholder = EnhanceVideoEditor.createMediaObject(EnhanceVideoEditor.getContext(), CoreHelper.getMediaPlaceHolderPath());
            int w = ((ImageObject) placeholder).getIntrinsicWidth();
            int h = ((ImageObject) placeholder).getIntrinsicHeight();
            // A placeholder with a zero width or height leaves both the clip and the show
            // rectangle unchanged.
            if (w > 0 && h > 0) {
                visualM.setClipRectangle(new Rect(0, 0, w, h));
                Rect rect = new Rect();
                // The fitted rect is offset from the show rect's top-left corner. For example, a
                // show rect at (10,20) with a fitted rect of (0,100,400,300) gives
                // (10,120,410,320).
                MiscUtils.fixShowRect(w * 1.0f / h, (int) showRect.width(), (int) showRect.height(), rect);
                RectF showRectTo = new RectF(showRect);
                showRectTo.left += rect.left;
                showRectTo.top += rect.top;
                showRectTo.right = showRectTo.left + rect.width();
                showRectTo.bottom = showRectTo.top + rect.height();
                visualM.setShowRectangle(showRectTo);
            }
        } catch (Exception e) {
            CoreHelper.getMediaPlaceHolderPath();
            e.printStackTrace();
        }
    }

    public static void setFlip(VisualM visualM, FlipType flipType) {
        visualM.setFlipType(flipToInt(flipType));
    }

    public static void applyFlip(VisualM visualM, MediaObject mediaObject) {
        setFlip(visualM, mediaObject.getFlipType());
    }

    /**
     * A null target does nothing. A group gets mask filters with forceRemove and savePng both
     * false, media type 2 gets applyFilters, and every other type gets applyAnimationFilters;
     * blend and flip always follow.
     */
    public static void applyVisual(MediaObject mediaObject, int order,
                                    VisualM visualM, LayoutResult.PlacementInfo placementInfo,
                                    boolean applyAnimation) {
        if (visualM == null) {
            return;
        }
        if (visualM instanceof MGroup) {
            applyGroup(mediaObject, (MGroup) visualM, order, false, false);
        } else if (mediaObject.getInternalObj().getMediaType() == 2) {
            FilterApplier.applyFilters(mediaObject, visualM, order);
        } else {
            FilterApplier.applyAnimationFilters(mediaObject, visualM, order);
        }
        visualM.setBlendParameters(mediaObject.getBlendParameters());
        applyFlip(visualM, mediaObject);
        if (applyAnimation) {
            applyAnimation(mediaObject, visualM, placementInfo);
        }
    }

    public static void applyGroup(MediaObject mediaObject, MGroup mGroup, int priority, boolean forceRemove, boolean savePng) {
        FilterApplier.applyMaskFilters(mediaObject, mediaObject.getMaskObject(), mediaObject.getDuration(), mGroup, priority, forceRemove, savePng);
    }

    /**
     * A null placement or an empty show rect skips the geometry, but the show angle is still set.
     * In rect mode, videos and media with the default animation cleared get a plain rectangle.
     * Other media get a MOVE animation toward the rect zoomed by 1.05 on each axis. Targets that
     * are not groups get placeholder fitting in both cases.
     */
    public static void applyAnimation(MediaObject mediaObject, VisualM visualM, LayoutResult.PlacementInfo placementInfo) {
        if (placementInfo != null) {
            if (!placementInfo.getShowRect().isEmpty()) {
                if (mediaObject.isShowByRectF()) {
                    if ((mediaObject.getBindedImageObject() instanceof VideoObject) || mediaObject.isClearImageDefaultAnimation()) {
                        if (visualM instanceof MGroup) {
                            visualM.setShowRectangle(placementInfo.getShowRect());
                        } else {
                            setPlaceholderRect(placementInfo.getShowRect(), visualM);
                        }
                    } else {
                        ///默认启用的动画
                        visualM.setAnimationType(VisualM.AnimationType.MOVE);
                        // Non-group targets still get the MOVE type here, but they receive only
                        // the fitted rectangle and no zoomed target.
                        RectF rectBig = MiscUtils.zoomRectF(placementInfo.getShowRect(), 1.05f, 1.05f);
                        if (visualM instanceof MGroup) {
                            visualM.setShowRectangle(placementInfo.getShowRect(), rectBig);
                        } else {
                            setPlaceholderRect(placementInfo.getShowRect(), visualM);
                        }
                    }
                } else {
                    // Quad2 takes the corners in the order top-left, top-right, bottom-left,
                    // bottom-right.
                    Quad2 srcQuad = new Quad2(placementInfo.getTopLeft(),
                            placementInfo.getTopRight(),
                            placementInfo.getBottomLeft(),
                            placementInfo.getBottomRight());
                    visualM.setShowQuad2(srcQuad);
                }
            }
        }
        visualM.setShowAngle(mediaObject.getShowAngle());
    }


    /**
     * Code 0 matches NONE or null; codes outside 0 to 3 never match.
     */
    public static boolean matchesFlip(int flipType, FlipType flipType1) {
        if (flipType == 1) {
            return flipType1 == FlipType.FLIP_TYPE_HORIZONTAL;
        } else if (flipType == 2) {
            return flipType1 == FlipType.FLIP_TYPE_VERTICAL;
        } else if (flipType == 3) {
            return flipType1 == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        } else if (flipType == 0) {
            return flipType1 == FlipType.FLIP_TYPE_NONE || flipType1 == null;
        }
        return false;
    }
}
