/*
 * Applies media settings to a VisualM render target: filters or group masks, blend parameters,
 * flip, position and angle. Position is either a show rectangle or a four-corner quad. applyVisual
 * dispatches on the target's kind and on v(), then ends in applyShowRect. That method takes either
 * a rectangle path, with an optional move animation and placeholder fitting, or a quad path. Flip
 * types map to integer codes 0 to 3, and isFlipMatching checks that mapping in reverse.
 */
package belveza;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

public class VisualHelper {

    /**
     * Horizontal maps to 1, vertical to 2, and both to 3. Any other value, including null and
     * FLIP_TYPE_NONE, maps to 0.
     */
    public static int toFlipCode(FlipType flipType) {
        if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            return 1;
        }
        if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            return 2;
        }
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            return 3;
        }
        return 0;
    }

    /**
     * Targets not using the placeholder get showRect unchanged. Otherwise the placeholder's size
     * becomes the clip, and a rectangle with its aspect ratio is placed inside showRect. For
     * example, a 400x200 placeholder gives a ratio of 2.0, and a workRect of (0,50)-(400,250)
     * inside a showRect at (10,10) becomes (10,60)-(410,260).
     */
    public static void fitPlaceholderRect(RectF showRect, VisualM target) {
        if (!target.isMediaPlaceHolderUsing()) {
            target.setShowRectangle(showRect);
            return;
        }
        if (showRect == null || showRect.isEmpty()) {
            return;
        }
        try {
            ImageObject holder = (ImageObject) EnhanceVideoEditor.createMediaObject(
                    CoreConfigStore.getEditorContext(), CoreHelper.getMediaPlaceHolderPath());
            int width = holder.getIntrinsicWidth();
            int height = holder.getIntrinsicHeight();
            // A zero or negative size leaves the target untouched and avoids dividing by a zero
            // height.
            if (width <= 0 || height <= 0) {
                return;
            }

            // Fit the placeholder's aspect ratio inside the show rectangle
            target.setClipRectangle(new Rect(0, 0, width, height));
            float workRatio = (width * 1f) / height;
            Rect workRect = new Rect();
            MiscUtils.fixShowRect(workRatio, (int) showRect.width(), (int) showRect.height(), workRect);

            RectF offset = new RectF(showRect);
            offset.left += workRect.left;
            offset.top += workRect.top;
            offset.right = offset.left + workRect.width();
            offset.bottom = offset.top + workRect.height();

            target.setShowRectangle(offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFlip(VisualM target, FlipType flipType) {
        target.setFlipType(toFlipCode(flipType));
    }

    public static void applyFlip(VisualM target, MediaObject media) {
        setFlip(target, media.getFlipType());
    }

    /**
     * Groups get masks and animations with both flags false. Other targets get updateFilters when
     * v() is 2 and the animation filter otherwise. Blend and flip are always applied, while
     * applyShow gates both the show rectangle and the angle.
     */
    public static void applyVisual(MediaObject media, int track, VisualM target,
                                   LayoutResults.QuadPlan plan, boolean applyShow) {
        if (target == null) {
            return;
        }
        if (target instanceof MGroup) {
            applyGroupVisual(media, (MGroup) target, track, false, false);
        } else if (media.getInternalObj().v() == 2) {
            FilterBuilder.updateFilters(media, target, track);
        } else {
            FilterBuilder.applyAnimationFilter(media, target, track);
        }
        target.setBlendParameters(media.getBlendParameters());
        applyFlip(target, media);
        if (applyShow) {
            applyShowRect(media, target, plan);
        }
    }

    public static void applyGroupVisual(MediaObject media, MGroup group, int track,
                                        boolean applySource, boolean applyOtherBind) {
        FilterBuilder.applyMaskAndAnimations(media, media.getMaskObject(),
                media.getDuration(), group, track, applySource, applyOtherBind);
    }

    /**
     * A null plan or an empty rectangle skips positioning, but the angle is still set. In
     * rectangle mode, non-video media without a cleared default animation gets a MOVE animation.
     * Groups then receive both the rectangle and its 1.05 zoom as the destination, while other
     * targets go through placeholder fitting without a destination.
     */
    public static void applyShowRect(MediaObject media, VisualM target, LayoutResults.QuadPlan plan) {
        if (plan != null && !plan.getShowRect().isEmpty()) {
            if (media.isShowByRectF()) {
                if (!(media.getBindedImageObject() instanceof VideoObject) &&
                        !media.isClearImageDefaultAnimation()) {
                    target.setAnimationType(VisualM.AnimationType.MOVE);
                    RectF dest = MiscUtils.zoomRectF(plan.getShowRect(), 1.05f, 1.05f);
                    if (target instanceof MGroup) {
                        target.setShowRectangle(plan.getShowRect(), dest);
                    } else {
                        fitPlaceholderRect(plan.getShowRect(), target);
                    }
                } else if (target instanceof MGroup) {
                    target.setShowRectangle(plan.getShowRect());
                } else {
                    fitPlaceholderRect(plan.getShowRect(), target);
                }
            } else {
                target.setShowQuad2(new Quad2(plan.getFirstCorner(), plan.getSecondCorner(),
                        plan.getThirdCorner(), plan.getFourthCorner()));
            }
        }
        target.setShowAngle(media.getShowAngle());
    }

    /**
     * Codes 1 to 3 reverse toFlipCode. Code 0 accepts only FLIP_TYPE_NONE or null, and codes
     * outside 0 to 3 never match.
     */
    public static boolean isFlipMatching(int flipCode, FlipType flipType) {
        if (flipCode == 1) {
            return flipType == FlipType.FLIP_TYPE_HORIZONTAL;
        }
        if (flipCode == 2) {
            return flipType == FlipType.FLIP_TYPE_VERTICAL;
        }
        if (flipCode == 3) {
            return flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        }
        return flipCode == 0 && (flipType == FlipType.FLIP_TYPE_NONE || flipType == null);
    }
}
