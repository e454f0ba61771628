/*
 * Copies a MediaObject's layout, timing, blending, repeat and mask settings onto an ImageObject.
 * applyMediaToImage is the entry point: it stores scene and config state on the media's internal
 * object, calls computeShowRect to write the show area, clip area and angles, then copies trim,
 * speed and timeline values, binds and syncs the image and applies blending, repeat and mask.
 * computeShowRect chooses between a rectangle layout, worked out from the fit mode, clip rect and
 * show angle, and a four-corner quad layout. The useSharedFilterInstance flag decides whether the
 * internal object receives the scene rect and the relative show rect, and which binding path is
 * taken.
 */
package timeline;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.Collections;

/**
 * 将 MediaObject / VideoObject 的 layout 信息（ShowRect 等）应用到 ImageObject 上的工具类。
 * <p>
 * MediaLayoutApplier utility class that applies MediaObject / VideoObject layout information (ShowRect, etc.) to ImageObject.
 * <p>
 */
public class MediaLayoutApplier {

    /**
     * 应用 MediaObject/VideoObject 的 layout (ShowRect 等) 到 ImageObject。
     * <p>
     * Apply MediaObject/VideoObject layout (ShowRect etc.) to ImageObject.
     * <p>
     *
     * @param context                上下文 / Context
     * @param imageObject            要写入的 ImageObject / Target ImageObject
     * @param mediaObject            源 MediaObject / Source MediaObject
     * @param useSharedFilterInstance 是否复用同一滤镜实例 / Whether to reuse the same filter instance
     * @param sceneRect              场景尺寸 / Scene size
     * @param outerShowRect          外部预计算的 ShowRect / Pre-calculated ShowRect
     * @param fromConfig             是否来自配置 / Whether from config
     * @param fillMode               是否填充模式 / Whether fill mode
     * @return ShowRect / Calculated ShowRect
     */
    public static RectF applyMediaToImage(Context context, ImageObject imageObject, MediaObject mediaObject,
                                           boolean useSharedFilterInstance, Rect sceneRect, Rect outerShowRect,
                                           boolean fromConfig, boolean fillMode) {
        // The scene rect goes to the internal object only when the filter instance is not shared;
        // computeShowRect checks the same flag before storing the relative show rect.
        if (!useSharedFilterInstance) {
            mediaObject.getInternalObj().setSceneRect(sceneRect);
        }

        // The internal object records the config flag before layout, and computeShowRect also
        // receives it as a parameter.
        mediaObject.getInternalObj().setFromConfig(fromConfig);

        // computeShowRect reads sceneRect.width() without a null check, so sceneRect must be
        // non-null here even though the aspect code below accepts null.
        RectF showRect = computeShowRect(
                useSharedFilterInstance, mediaObject, imageObject, fromConfig,
                sceneRect, outerShowRect, fillMode);

        // Durations are read from the MediaObject and converted with MiscUtils.s2ms. A
        // non-positive intrinsic duration leaves the image's own value in place.
        if (mediaObject.getIntrinsicDuration() > 0) {
            imageObject.setIntrinsicDuration(MiscUtils.s2ms(mediaObject.getIntrinsicDuration()));
        }
        imageObject.setTimeRange(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
        imageObject.setSpeed(mediaObject.getSpeed());
        // A timelineTo of 0 counts as unset, so the image's timeline range is not touched in that
        // case.
        if (mediaObject.getTimelineTo() != 0) {
            imageObject.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                    MiscUtils.s2ms(mediaObject.getTimelineTo()));
        }

        // 场景宽高比，场景为空时取 1 / Scene aspect ratio, 1 when the scene is empty
        float sceneAspect;
        // For example, a 1920x1080 scene gives 1920/1080 = 1.777; an empty scene falls back to 1.
        if (sceneRect != null && !sceneRect.isEmpty()) {
            sceneAspect = (float) sceneRect.width() / sceneRect.height();
        } else {
            sceneAspect = 1.0F;
        }
        // A shared filter instance binds through LayoutUtils with a one-element list; otherwise
        // the MediaObject binds the image itself. Both paths receive the same scene aspect.
        if (useSharedFilterInstance) {
            LayoutUtils.bindImageObjects(mediaObject, sceneAspect, Collections.singletonList(imageObject));
        } else {
            mediaObject.bindImageObjectInternal(imageObject, sceneAspect);
        }
        // Syncing runs after binding, and blend and repeat are set after it.
        LayoutUtils.syncImageObject(mediaObject, imageObject);
        imageObject.setBlendEnabled(mediaObject.isBlendEnabled());
        imageObject.setBlendOneMode(true);
        applyRepeatSetting(imageObject, mediaObject);

        MaskObject maskObject = mediaObject.getMaskObject();
        // The mask is applied only when its media path exists as a file for this context; a null
        // mask, or a path that is not found, leaves the image without a gray mask.
        if (maskObject != null && MiscUtils.existsFile(context, maskObject.getMediaPath())) {
            imageObject.setGrayMediaFilePath(maskObject.getMediaPath(), 1, 255, maskObject.getClipRectF());
        }
        // This is the rect from computeShowRect; in fill mode the image shows outerShowRect
        // instead, but this computed rect is still returned.
        return showRect;
    }

    /**
     * 计算 ShowRect 并写入 ImageObject 的显示区域、裁剪区域与角度。
     * <p>
     * Computes the ShowRect and writes show area, clip area and angle to the ImageObject.
     * <p>
     */
    public static RectF computeShowRect(boolean useSharedFilterInstance, MediaObject mediaObject,
                                        ImageObject imageObject, boolean fromConfig, Rect sceneRect,
                                        Rect outerShowRect, boolean fillMode) {
        // showRect starts as the whole scene in pixels. Each branch below keeps it, replaces it,
        // or offsets a computed rect by its top-left corner.
        int sceneWidth = sceneRect.width();
        int sceneHeight = sceneRect.height();
        RectF showRect = new RectF(sceneRect);
        RectF clipRectF = mediaObject.getClipRectF();
        Rect clipRect;
        boolean hasClipRect;
        // A non-empty media clip rect sets hasClipRect. Otherwise the clip covers the full media,
        // e.g. 1280x720 media gives (0,0,1280,720), and the show rect is derived from the fit mode
        // instead.
        if (clipRectF != null && !clipRectF.isEmpty()) {
            clipRect = ClipRectUtils.toRect(clipRectF);
            hasClipRect = true;
        } else {
            clipRect = new Rect(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
            hasClipRect = false;
        }
        AspectRatioFitMode aspectRatioFitMode = mediaObject.getAspectRatioFitMode();
        Quad2 quad;
        // Rectangle layout uses a 0..1 show rect relative to the scene; the other branch uses four
        // corner points.
        if (mediaObject.isShowByRectF()) {
            // 相对于场景的显示区域 (0~1) / Show area relative to the scene (0~1)
            RectF relShowRect = new RectF(mediaObject.getShowRectF());
            if (!hasClipRect) {
                AspectRatioFitMode expanding = AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING;
                // When true, showRect already holds pixel coordinates, so the generic
                // relative-to-pixel mapping after this block must be skipped.
                boolean showRectApplied;
                if (aspectRatioFitMode == expanding) {
                    if (relShowRect.isEmpty()) {
                        relShowRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                    }
                    // Adding 0.0F forces float division; for example, 1920x1080 gives 1.777 rather
                    // than 1.
                    float sceneAsp = sceneRect.width() / (sceneRect.height() + 0.0F);
                    // With no show angle, the fit aspect is inverted for media rotated by 90 or
                    // 270 or flagged as land-rotated. The fit rect is divided by the scene size to
                    // get 0..1 values, which are mapped back to pixels after this block.
                    if (mediaObject.getShowAngle() == 0) {
                        float asp = mediaObject.checkIsLandRotate() || mediaObject.getAngle() == 90
                                || mediaObject.getAngle() == 270 ? 1.0F / sceneAsp : sceneAsp;
                        RectF fitRect = new RectF(LayoutUtils.fitRectByAspect(asp, sceneRect));
                        relShowRect.set(fitRect.left / sceneRect.width(), fitRect.top / sceneRect.height(),
                                fitRect.right / sceneRect.width(), fitRect.bottom / sceneRect.height());
                        showRectApplied = false;
                    } else {
                        // Show angles other than 90 and 270 fit at the scene aspect and are mapped
                        // to pixels right away.
                        if (mediaObject.getShowAngle() != 90 && mediaObject.getShowAngle() != 270) {
                            RectF fitRect = new RectF(LayoutUtils.fitRectByAspect(sceneAsp, sceneRect));
                            relShowRect.set(fitRect.left / sceneRect.width(), fitRect.top / sceneRect.height(),
                                    fitRect.right / sceneRect.width(), fitRect.bottom / sceneRect.height());
                            LayoutUtils.mapToRect(relShowRect, sceneRect);
                            showRect.set(relShowRect);
                        } else {
                            // For quarter-turn show angles the scale is the larger of the two
                            // ratios, so scaled width is at least scene height and scaled height
                            // at least scene width: the turned rect covers the scene.
                            showRect.set(new RectF(LayoutUtils.fitRectByAspect(sceneAsp, sceneRect)));
                            float scale = Math.max(sceneRect.height() / showRect.width(),
                                    sceneRect.width() / showRect.height());
                            showRect = MiscUtils.zoomRectF(showRect, scale, scale);
                        }
                        showRectApplied = true;
                    }
                } else {
                    AspectRatioFitMode keepAspectRatio = AspectRatioFitMode.KEEP_ASPECTRATIO;
                    // Keep-aspect from config uses the given relative rect and falls back to the
                    // full scene when it is empty.
                    if (aspectRatioFitMode == keepAspectRatio && fromConfig) {
                        if (relShowRect.isEmpty()) {
                            relShowRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
                        }
                        showRectApplied = false;
                    } else if (aspectRatioFitMode != keepAspectRatio || !relShowRect.isEmpty()) {
                        showRectApplied = false;
                    } else {
                        // What remains is keep-aspect, not from config, with an empty relative
                        // rect: the rect is derived from the media's show aspect.
                        float showAsp = mediaObject.getShowAsp();
                        if (mediaObject.getShowAngle() == 0) {
                            float asp = mediaObject.checkIsLandRotate() || mediaObject.getAngle() == 90
                                    || mediaObject.getAngle() == 270 ? 1.0F / showAsp : showAsp;
                            RectF fitRect = new RectF(LayoutUtils.fitRectByAspect(asp, sceneRect));
                            relShowRect.set(fitRect.left / sceneRect.width(), fitRect.top / sceneRect.height(),
                                    fitRect.right / sceneRect.width(), fitRect.bottom / sceneRect.height());
                            showRectApplied = false;
                        } else {
                            if (mediaObject.getShowAngle() != 90 && mediaObject.getShowAngle() != 270) {
                                RectF fitRect = new RectF(LayoutUtils.fitRectByAspect(showAsp, sceneRect));
                                relShowRect.set(fitRect.left / sceneRect.width(), fitRect.top / sceneRect.height(),
                                        fitRect.right / sceneRect.width(), fitRect.bottom / sceneRect.height());
                                LayoutUtils.mapToRect(relShowRect, sceneRect);
                                showRect.set(relShowRect);
                            } else {
                                Rect sceneCopy = new Rect(sceneRect);
                                showRect.set(new RectF(LayoutUtils.fitRectByAspect(mediaObject.getSrcAsp(), sceneCopy)));
                                // The smaller ratio is used here, so the turned rect fits inside
                                // the scene with at least one side touching.
                                float scale = Math.min(sceneRect.height() / showRect.width(),
                                        sceneRect.width() / showRect.height());
                                showRect = MiscUtils.zoomRectF(showRect, scale, scale);
                            }
                            showRectApplied = true;
                        }
                    }
                }
                // Converts the 0..1 rect into scene pixels for each case that left showRectApplied
                // false.
                if (!relShowRect.isEmpty() && !showRectApplied) {
                    LayoutUtils.mapToRect(relShowRect, sceneRect);
                    showRect.set(relShowRect);
                }
                // 按显示区域的宽高比重新计算裁剪区域 / Recompute the clip area from the show area's aspect ratio
                if (mediaObject.getAspectRatioFitMode() == expanding) {
                    clipRect = new Rect();
                    float showAspect = showRect.width() / (showRect.height() + 0.0F);
                    int width = mediaObject.getWidth();
                    int height = mediaObject.getHeight();
                    if (mediaObject.getAngle() != 90 && mediaObject.getAngle() != 270) {
                        MiscUtils.fixClipRect(showAspect, width, height, clipRect);
                    } else {
                        MiscUtils.fixClipRect(showAspect, height, width, clipRect);
                    }
                } else if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    clipRect = new Rect();
                    float showAspect = showRect.width() / (showRect.height() + 0.0F);
                    int width = mediaObject.getWidth();
                    int height = mediaObject.getHeight();
                    // Keep-aspect with a show angle uses the full media as the clip; angle % 180
                    // == 0 treats 0 and 180 alike.
                    if (mediaObject.getShowAngle() != 0) {
                        clipRect = new Rect(0, 0, width, height);
                    } else if (mediaObject.getAngle() % 180 == 0) {
                        MiscUtils.fixClipRect(showAspect, width, height, clipRect);
                    } else {
                        MiscUtils.fixClipRect(showAspect, height, width, clipRect);
                    }
                }
            } else {
                RectF fixedRect = new RectF();
                // Clip aspect as a float, e.g. an 800x600 clip gives 1.333.
                float clipAsp = clipRect.width() / (clipRect.height() + 0.0F);
                if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // The relative rect is mapped into showRect, still the full scene here, unless
                    // it is empty or exactly 1x1; those cases size the rect from the clip aspect
                    // instead.
                    if (!relShowRect.isEmpty()
                            && (relShowRect.width() != relShowRect.height() || relShowRect.height() != 1.0F)) {
                        LayoutUtils.mapToRect(relShowRect, new Rect((int) showRect.left, (int) showRect.top,
                                (int) showRect.right, (int) showRect.bottom));
                        showRect.set(relShowRect);
                    } else {
                        // The expanding fit rect is shifted by showRect's top-left, the scene
                        // origin.
                        MiscUtils.fixShowRectByExpanding(clipAsp, sceneWidth, sceneHeight, fixedRect);
                        float left = showRect.left;
                        float newLeft = fixedRect.left + left;
                        float top = showRect.top;
                        showRect.set(newLeft, fixedRect.top + top, left + fixedRect.right, top + fixedRect.bottom);
                    }
                } else if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    if (!relShowRect.isEmpty()
                            && (relShowRect.width() != relShowRect.height() || relShowRect.height() != 1.0F)) {
                        LayoutUtils.mapToRect(relShowRect, new Rect((int) showRect.left, (int) showRect.top,
                                (int) showRect.right, (int) showRect.bottom));
                        showRect.set(relShowRect);
                    } else {
                        Rect showRect1 = new Rect();
                        // When the media is land-rotated, the fitted int rect is zoomed by the
                        // smaller of the two cross ratios; otherwise it is used unchanged.
                        MiscUtils.fixShowRect(clipAsp, sceneWidth, sceneHeight, showRect1);
                        float scaleF = Math.min((float) sceneRect.height() / showRect1.width(),
                                (float) sceneRect.width() / showRect1.height());
                        RectF rectF1 = new RectF(showRect1);
                        fixedRect.set(mediaObject.checkIsLandRotate() ? MiscUtils.zoomRectF(rectF1, scaleF, scaleF) : rectF1);
                        float left = showRect.left;
                        float newLeft = fixedRect.left + left;
                        float top = showRect.top;
                        showRect.set(newLeft, fixedRect.top + top, left + fixedRect.right, top + fixedRect.bottom);
                    }
                } else {
                    // This result is used as fractions: it is multiplied by the scene size before
                    // being offset.
                    MiscUtils.fixShowRectF(clipAsp, sceneWidth, sceneHeight, fixedRect);
                    float left = fixedRect.left;
                    float widthF = sceneWidth;
                    float top = fixedRect.top;
                    float heightF = sceneHeight;
                    fixedRect.set(left * widthF, top * heightF, fixedRect.right * widthF, fixedRect.bottom * heightF);
                    float showLeft = showRect.left;
                    float newLeft = fixedRect.left + showLeft;
                    float showTop = showRect.top;
                    showRect.set(newLeft, fixedRect.top + showTop, showLeft + fixedRect.right, showTop + fixedRect.bottom);
                }
            }
            // Rectangle layout has no quad; the quad is used only in the corner-point branch
            // below.
            quad = null;
        } else {
            // 按四个顶点显示 / Show by four corner points
            PointF relPoint1 = new PointF();
            PointF relPoint2 = new PointF();
            PointF relPoint3 = new PointF();
            PointF relPoint4 = new PointF();
            // Corner points are read as relative values and mapped into the scene. showRect
            // becomes their bounding box, e.g. points (100,50),(500,80),(480,400),(90,380) give
            // (90,50,500,400).
            mediaObject.getShowPointFs(relPoint1, relPoint2, relPoint3, relPoint4);
            PointF point1 = LayoutUtils.mapPointToRect(relPoint1, sceneRect);
            PointF point2 = LayoutUtils.mapPointToRect(relPoint2, sceneRect);
            PointF point3 = LayoutUtils.mapPointToRect(relPoint3, sceneRect);
            PointF point4 = LayoutUtils.mapPointToRect(relPoint4, sceneRect);
            quad = new Quad2(point1, point2, point3, point4);
            float minX = Math.min(Math.min(point1.x, point2.x), Math.min(point3.x, point4.x));
            float maxX = Math.max(Math.max(point1.x, point2.x), Math.max(point3.x, point4.x));
            float minY = Math.min(Math.min(point1.y, point2.y), Math.min(point3.y, point4.y));
            float maxY = Math.max(Math.max(point1.y, point2.y), Math.max(point3.y, point4.y));
            showRect = new RectF(minX, minY, maxX, maxY);
        }
        if (mediaObject.isShowByRectF()) {
            // Fill mode shows a copy of outerShowRect, so outerShowRect must be non-null when
            // fillMode is true.
            if (fillMode) {
                imageObject.setShowRectangle(new Rect(outerShowRect));
            } else if (!(imageObject instanceof VideoObject) && !mediaObject.isClearImageDefaultAnimation()) {
                imageObject.setAnimationType(VisualM.AnimationType.MOVE);
                imageObject.setShowRectangle(showRect, MiscUtils.zoomRectF(showRect, 1.05F, 1.05F));
            } else {
                imageObject.setShowRectangle(showRect);
            }
            // Stores the rect as fractions of the scene, e.g. (480,270,1440,810) in 1920x1080
            // gives (0.25,0.25,0.75,0.75).
            if (!useSharedFilterInstance) {
                ExtMediaObject internalObj = mediaObject.getInternalObj();
                float widthF = sceneWidth;
                float heightF = sceneHeight;
                internalObj.setRelativeShowRect(new RectF(showRect.left / widthF, showRect.top / heightF,
                        showRect.right / widthF, showRect.bottom / heightF));
            }
        } else {
            // Quad layout clears the show rectangle before setting the quad.
            imageObject.setShowRectangle((Rect) null);
            imageObject.setShowQuad2(quad);
        }
        imageObject.setLayoutMode(0);
        // The clip is not written while a media placeholder is in use.
        if (!imageObject.isMediaPlaceHolderUsing()) {
            imageObject.setClipRectangle(ClipRectUtils.toClipRect(new RectF(clipRect), mediaObject));
        }
        imageObject.setAngle(mediaObject.getAngleInternal());
        // Fill mode returns here, skipping the show angle and applyMediaProperties.
        if (fillMode) {
            return showRect;
        }
        imageObject.setShowAngle(mediaObject.getShowAngle());
        MediaPropertyApplier.applyMediaProperties(imageObject, mediaObject);
        return showRect;
    }

    /**
     * 应用循环播放设置到图片。
     * <p>
     * Apply loop playback setting to image.
     * <p>
     */
    public static void applyRepeatSetting(ImageObject imageObject, MediaObject mediaObject) {
        // Videos enable repeat only when the timeline range is non-empty and the media asks for
        // it; this path never turns repeat off. Other images copy the flag either way.
        if (imageObject instanceof VideoObject) {
            if (imageObject.getTimelineFrom() < imageObject.getTimelineTo() && mediaObject.isEnableRepeat()) {
                imageObject.enableRepeat(true);
            }
        } else {
            imageObject.enableRepeat(mediaObject.isEnableRepeat());
        }
    }
}
