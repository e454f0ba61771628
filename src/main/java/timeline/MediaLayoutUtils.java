/*
 * Places a media item on a canvas and writes the resulting crop, show rectangle and angles to an
 * ImageObject. layoutMedia starts from the stored clip or the whole frame. For rect-positioned
 * media it calls fitClipRect when no clip is stored, which rewrites the crop through its smallRect
 * parameter, or fitShowRect when one is; point-positioned media keeps the canvas rect and its four
 * corners. Unless ignore is set, it stores the placement normalized on the media's internal
 * object, then shrinks the crop for anti-shake and hands it to applyRectangles. Several helpers
 * work by writing into the Rect and RectF arguments they receive.
 */
package timeline;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.utils.MiscUtils;

/**
 * Applies layout, clipping and visual-filter state to {@link ImageObject} instances.
 */
public class MediaLayoutUtils {

    /**
     * Places media inside canvasRect and sets target's crop, show rectangle and angles.
     * clipRect is the crop in media pixels: the stored clip when present, otherwise the whole
     * frame. The returned placement is a rect, or four corners over canvasRect when media is positioned by
     * points.
     */
    public static LayoutResult.PlacementInfo layoutMedia(boolean ignore, MediaObject media,
                                                       ImageObject target,
                                                       boolean addBorder, Rect canvasRect,
                                                       Rect smallRect) {
        // clipRect is mutable and shared along the way: fitClipRect may rewrite it, applyAntiShake
        // shrinks it, and the final value is both passed to applyRectangles and stored in the
        // returned info.
        Rect clipRect;
        RectF showRectF;
        int width = canvasRect.width();
        int height = canvasRect.height();
        LayoutResult.PlacementInfo info;
        RectF first = new RectF(canvasRect);
        // fixed records whether a stored, non-empty clip exists, and it selects fitShowRect over
        // fitClipRect below.
        boolean fixed = false;
        RectF clipRectF = media.getClipRectF();
        if (clipRectF == null || clipRectF.isEmpty()) {
            clipRect = new Rect(0, 0, media.getWidth(), media.getHeight());
        } else {
            fixed = true;
            clipRect = EditorUtils2.adjustRect(clipRectF);
        }
        if (media.isShowByRectF()) {
            // A copy is taken because fitShowRect and fitClipRect write into showRectF, so the
            // writes land on the copy.
            showRectF = new RectF(media.getShowRectF());
            if (!fixed) {
                // clipRect is passed as smallRect. In the two keep-aspect modes fitClipRect
                // rewrites the crop from the placement, while other fit modes keep the whole
                // frame.
                fitClipRect(media, canvasRect, showRectF, first, addBorder, clipRect);
            } else {
                // With a stored clip, the placement aspect comes from the clip's width over
                // height, and the crop stays as stored.
                fitShowRect(clipRect, media, width, height, first, showRectF, canvasRect);
            }
            info = new LayoutResult.PlacementInfo(first);
        } else {
            PointF topLeft = new PointF();
            PointF topRight = new PointF();
            PointF bottomRight = new PointF();
            PointF bottomLeft = new PointF();
            media.getShowPointFs(topLeft, topRight, bottomRight, bottomLeft);
            // Point-positioned media reports canvasRect as its rect and carries the four corners
            // for placement.
            first = new RectF(canvasRect);
            info = new LayoutResult.PlacementInfo(first, topLeft, topRight, bottomRight, bottomLeft);
        }

        // The show rect is stored normalized to canvasRect's size. With canvasRect = (0,0,1080,1920) and first =
        // (0,480,1080,1440), it becomes (0,0.25,1,0.75). If canvasRect has zero width or zero height, the
        // values are infinite or NaN.
        if (!ignore) {
            ExtMediaObject object = media.getInternalObj();
            //归一化后的显示区域
            object.setCoreShowRectF(new RectF(first.left / width, first.top / height,
                    first.right / width, first.bottom / height));
        }
        target.setLayoutMode(0);
        VisualFilterConfig.AntiShake antiShake = media.getShakeConfig();
        // Anti-shake runs before applyRectangles, so the shrunk crop is the one converted to
        // source coordinates and returned in info.
        if (antiShake != null) {
            applyAntiShake(antiShake, clipRect);
        }
        applyRectangles(media, target, clipRect, smallRect);
        target.setAngle(media.getAngleInternal());
        // The show angle is the negated media degree, while the angle comes from getAngleInternal.
        target.setShowAngle(-media.getDegree());
        info.setClipRect(clipRect);
        return info;
    }

    /**
     * Writes the pixel placement into video, which arrives holding the canvas rect; offsets from
     * the fix helpers are added to video's left and top. showAsp uses float division, so a
     * zero-height clip gives an infinite or NaN aspect.
     */
    public static void fitShowRect(Rect clipRect, MediaObject media, int width, int height, RectF video, RectF showRectF, Rect bgRect) {
        RectF s = new RectF();
        float showAsp = (clipRect.width()) / (clipRect.height() + 0.0f);
        if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            // A show rect with area is normalized: mapRectToRect turns it into pixels within
            // video's bounds cast to int, and it then replaces video. The keep-aspect branch
            // repeats this.
            if (hasArea(showRectF) ) {
                VideoCoreUtils.mapRectToRect(showRectF, new Rect((int) video.left, (int) video.top,
                        (int) video.right, (int) video.bottom));
                video.set(showRectF);
            } else {
                MiscUtils.fixShowRectByExpanding(showAsp, width, height, s);
                video.set(video.left + s.left, video.top + s.top, video.left + s.right, video.top + s.bottom);
            }
        } else if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            if (hasArea(showRectF)) {
                VideoCoreUtils.mapRectToRect(showRectF, new Rect((int) video.left, (int) video.top,
                        (int) video.right, (int) video.bottom));
                video.set(showRectF);
            } else {
                Rect fixRect = new Rect();
                MiscUtils.fixShowRect(showAsp, width, height, fixRect);
                // Width and height are crossed here. With bgRect 2000x800 and fixRect 1000x500,
                // the scale is min(800/1000, 2000/500) = 0.8, and it is applied only when the
                // media is land-rotated.
                float showHeightScale = Math.min(((float) bgRect.height()) / fixRect.width(), ((float) bgRect.width()) / fixRect.height());
                RectF fixRectF = new RectF(fixRect);
                if (media.checkIsLandRotate()) {
                    fixRectF = MiscUtils.zoomRectF(fixRectF, showHeightScale, showHeightScale);
                }
                s.set(fixRectF);
                video.set(video.left + s.left, video.top + s.top, video.left + s.right, video.top + s.bottom);
            }
        } else {
            // Any other fit mode ignores showRectF and fits by the clip aspect alone, using a
            // fraction rect from fixShowRectF.
            MiscUtils.fixShowRectF(showAsp, width, height, s);
            //转像素
            s.set(s.left * width, s.top * height, s.right * width, s.bottom * height);
            video.set(video.left + s.left, video.top + s.top, video.left + s.right, video.top + s.bottom);
        }

    }

    /**
     * Computes first, the pixel placement inside canvasRect, and writes the media crop into smallRect.
     * Replacing showRectF with a new default rect leaves the caller's instance untouched.
     */
    public static void fitClipRect(MediaObject media, Rect canvasRect, RectF showRectF, RectF first, boolean addBorder, Rect smallRect) {
        RectF aligned;
        boolean expand = false;
        // showAsp is the canvas aspect; for a 1080x1920 canvas it is 0.5625. It is compared with
        // the placement aspect at the end to choose between the whole frame and a fitted crop.
        float showAsp = (canvasRect.width()) / (canvasRect.height() + 0.0f);
        //针对expanding
        if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            if (showRectF.isEmpty()) {
                showRectF = new RectF(0, 0, 1, 1);
            }
            float fixScale;
            float fixShowAsp = canvasRect.width() / (canvasRect.height() + 0.0f);
            if (media.getShowAngle() == 0) {
                float rotatedAsp;
                // For show angle 0, the aspect is inverted when the media is land-rotated or
                // turned 90 or 270 degrees, so 0.5625 becomes about 1.778. The normalized result
                // is mapped to pixels after the branches, because expand stays false.
                if (media.checkIsLandRotate() || media.getAngle() == 90 || media.getAngle() == 270) {
                    rotatedAsp = 1 / fixShowAsp;
                } else {
                    rotatedAsp = fixShowAsp;
                }
                RectF coreShowRectF = new RectF(VideoCoreUtils.buildRect(rotatedAsp, canvasRect));
                showRectF.set(coreShowRectF.left / canvasRect.width(), coreShowRectF.top / canvasRect.height(), coreShowRectF.right / canvasRect.width(), coreShowRectF.bottom / canvasRect.height());
            } else if (media.getShowAngle() == 90 || media.getShowAngle() == 270) {
                first.set(new RectF(VideoCoreUtils.buildRect(fixShowAsp, canvasRect)));
                // For a quarter-turn show angle, width and height are crossed, and max makes the
                // rect cover canvasRect.
                fixScale = Math.max(canvasRect.height() / first.width(), canvasRect.width() / first.height());
                first = MiscUtils.zoomRectF(first, fixScale, fixScale);
                expand = true;
            } else {
                // Other show angles build a rect with the canvas aspect and map it to pixels here.
                // mapRectToRect changes showRectF in place, so first receives pixel values.
                RectF coreShowRectF = new RectF(VideoCoreUtils.buildRect(fixShowAsp, canvasRect));
                showRectF.set(coreShowRectF.left / canvasRect.width(), coreShowRectF.top / canvasRect.height(), coreShowRectF.right / canvasRect.width(), coreShowRectF.bottom / canvasRect.height());
                VideoCoreUtils.mapRectToRect(showRectF, canvasRect);
                first.set(showRectF);
                expand = true;
            }
        } else if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO && addBorder) {
            // With a border in KEEP_ASPECTRATIO mode, an empty show rect becomes the unit rect,
            // which the mapping below turns into all of canvasRect.
            if (showRectF.isEmpty()) {
                showRectF = new RectF(0, 0, 1, 1);
            }
        } else {
            // Without a border, only an empty KEEP_ASPECTRATIO show rect is rebuilt from the media
            // aspect. Any other mode, or a non-empty show rect, is left for the mapping below.
            if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO && showRectF.isEmpty()) {
                // mediaAsp is inverted below for quarter-turned media, then fitEquals snaps it to
                // the canvas aspect when close. Against 0.5625, a value of 0.57 (difference
                // 0.0075) snaps, and 0.6 (difference 0.0375) does not.
                float mediaAsp = media.getShowAsp();
                if (media.getShowAngle() == 0) {
                    if (media.checkIsLandRotate() || media.getAngle() == 90 || media.getAngle() == 270) {
                        mediaAsp = 1 / mediaAsp;
                    }
                    //宽高比接近画布时使用画布宽高比
                    float fitAsp = fitEquals(mediaAsp, showAsp) ? showAsp : mediaAsp;

                    RectF coreShowRectF = new RectF(VideoCoreUtils.buildRect(fitAsp, canvasRect));
                    showRectF.set(coreShowRectF.left / canvasRect.width(), coreShowRectF.top / canvasRect.height(), coreShowRectF.right / canvasRect.width(), coreShowRectF.bottom / canvasRect.height());
                } else if (media.getShowAngle() == 90 || media.getShowAngle() == 270) {
                    Rect canvasCopy = new Rect(canvasRect);
                    // This branch uses the source aspect instead of mediaAsp, and buildRect
                    // receives a copy of canvasRect.
                    first.set(new RectF(VideoCoreUtils.buildRect(media.getSrcAsp(), canvasCopy)));
                    // This uses the same crossing as the expanding case, but min makes the rect
                    // fit inside canvasRect instead of covering it.
                    float fixScale = Math.min(canvasRect.height() / first.width(), canvasRect.width() / first.height());
                    first = MiscUtils.zoomRectF(first, fixScale, fixScale);
                    expand = true;
                } else {
                    // Other show angles place by the media aspect without snapping or inversion,
                    // and map straight to pixels.
                    RectF coreShowRectF = new RectF(VideoCoreUtils.buildRect(mediaAsp, canvasRect));
                    showRectF.set(coreShowRectF.left / canvasRect.width(), coreShowRectF.top / canvasRect.height(), coreShowRectF.right / canvasRect.width(), coreShowRectF.bottom / canvasRect.height());
                    VideoCoreUtils.mapRectToRect(showRectF, canvasRect);
                    first.set(showRectF);
                    expand = true;
                }
            }
        }
        // Branches that set expand have already placed first in pixels. Otherwise only a
        // normalized show rect still needs mapping into canvasRect. If that rect is empty, first keeps the
        // caller's value.
        if (!showRectF.isEmpty() && !expand) {
            //转像素
            aligned = showRectF;
            VideoCoreUtils.mapRectToRect(aligned, canvasRect);
            first.set(aligned);
        }
        // The crop is computed in media pixels from the final placement's aspect. For fit modes
        // other than the two keep modes, smallRect is not written at all.
        int fixWidth = media.getWidth();
        int fixHeight = media.getHeight();

        //针对expanding
        if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            float clipAsp = first.width() / first.height();
            // Width and height are swapped for 90 and 270 degree media, so the crop aspect is
            // matched against the turned frame.
            if (media.getAngle() == 90 || media.getAngle() == 270) {
                MiscUtils.fixClipRect(clipAsp, fixHeight, fixWidth, smallRect);
            } else {
                MiscUtils.fixClipRect(clipAsp, fixWidth, fixHeight, smallRect);
            }
        } else if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            float clipAsp = first.width() / first.height();
            if (media.getShowAngle() != 0) {
                // Only an exact float match with the canvas aspect keeps the whole frame; any
                // difference, however small, goes to fixClipRect.
                if (clipAsp == showAsp) {
                    smallRect.set(0, 0, fixWidth, fixHeight);
                } else {
                    MiscUtils.fixClipRect(clipAsp, fixWidth, fixHeight, smallRect);
                }
            } else {
                // For show angle 0, media at 0 or 180 degrees follows the same rule, while any
                // other angle fits with swapped dimensions.
                if (media.getAngle() % 180 == 0) {
                    if (clipAsp == showAsp) {
                        smallRect.set(0, 0, fixWidth, fixHeight);
                    } else {
                        MiscUtils.fixClipRect(clipAsp, fixWidth, fixHeight, smallRect);
                    }
                } else {
                    MiscUtils.fixClipRect(clipAsp, fixHeight, fixWidth, smallRect);
                }
            }
        }

    }

    /**
     * clipRect is in media pixels and is converted by EditorUtils2.getMediaSrcRect before use.
     * Without a rotate rect, the clip is set unless a placeholder is in use, and the show rect
     * comes from showRect. With a rotate rect, a placeholder also gets showRect; otherwise the
     * whole source frame is positioned relative to the clip and no clip rectangle is set.
     */
    public static void applyRectangles(MediaObject media, ImageObject target,
                                       Rect clipRect, Rect showRect) {
        RectF rotFlipRectF = media.getRotateRectF();

        if (rotFlipRectF == null || rotFlipRectF.isEmpty()) {
            if (!target.isMediaPlaceHolderUsing()) {
                RectF clipRectF = new RectF(clipRect);
                Rect clipRectSource = EditorUtils2.getMediaSrcRect(clipRectF, media);
                target.setClipRectangle(clipRectSource);
            }
        } else {
            if (!target.isMediaPlaceHolderUsing()) {
                RectF oulineRectF = new RectF(clipRect);
                Rect clipRectSource = EditorUtils2.getMediaSrcRect(oulineRectF, media);
                int width = clipRectSource.width();
                int height = clipRectSource.height();

                target.enableTransformOwnerResolution(true);
                // The view takes the clip's size in source pixels.
                target.setViewSize(width, height);
                //左上角作为0点
                int moveX = 0 - clipRectSource.left;
                int moveY = 0 - clipRectSource.top;

                // With a source clip of (100,50,1100,650) and a 1920x1080 source, the view is
                // 1000x600 and dstRect is (-100,-50,1820,1030), which puts the clip's corner at
                // the origin.
                RectF dstRect = new RectF(moveX, moveY, moveX + media.getSrcWidth(), moveY + media.getSrcHeight());
                // The larger side of the rotate rect becomes the scale. A scale of 1.2 grows that
                // dstRect about (860,490) to (-292,-158,2012,1138).
                float scale = Math.max(rotFlipRectF.width(), rotFlipRectF.height());
                if (scale != 1f) {
                    Matrix matrix = new Matrix();
                    //中心点
                    matrix.postScale(scale, scale, dstRect.centerX(), dstRect.centerY());
                    RectF rectF = new RectF();
                    matrix.mapRect(rectF, dstRect);
                    dstRect = rectF;
                }

                target.setShowRectangle(dstRect);
                // Each rotate-rect path returns early, so the shared lines at the end run only
                // when there is no rotate rect.
                return;
            } else {
                target.enableTransformOwnerResolution(false);
                target.setShowRectangle(new Rect(showRect));
                return;
            }
        }

        target.enableTransformOwnerResolution(false);
        // showRect is passed as a new Rect, so later changes to the caller's rect do not alter
        // what was passed.
        target.setShowRectangle(new Rect(showRect));
    }

    public static boolean fitEquals(float showAsp1, float showAsp2) {
        // Aspects must be strictly less than 0.0234375 apart; a difference equal to that does not
        // match.
        return Math.abs(showAsp1 - showAsp2) < 0.0234375f;
    }

    public static boolean hasArea(RectF showRectF) {
        // RectF.isEmpty is true when left >= right or top >= bottom, so an inverted rect also
        // counts as having no area.
        return !showRectF.isEmpty();
    }

    /**
     * Shrinks rect in place on every side. For a 1920x1080 crop, grade 2 trims 19 and 10 pixels to
     * give (19,10,1901,1070), grade 3 trims 76 and 43 to give (76,43,1844,1037), and any other
     * grade leaves it unchanged.
     */
    public static void applyAntiShake(VisualFilterConfig.AntiShake antiShake, Rect rect) {
        //按防抖等级向内收缩
        int offset = 0;
        int offsetY = 0;
        switch (antiShake.getGrade()) {
            case 2:
                offset = (int) (rect.width() * 0.01f);
                offsetY = (int) (rect.height() * 0.01f);
                break;
            case 3:
                offset = (int) (rect.width() * 0.04f);
                offsetY = (int) (rect.height() * 0.04f);
                break;
        }
        rect.left = rect.left + offset;
        rect.top = rect.top + offsetY;
        rect.right = rect.right - offset;
        rect.bottom = rect.bottom - offsetY;
    }
}
