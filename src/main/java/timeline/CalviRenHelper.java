/*
 * Turns a caption's stored rectangle into canvas coordinates and builds or refreshes the sprites
 * that draw it on the timeline. createSprites makes either one plain sprite with filters and
 * fades, or, through buildAnimationSprites, up to three back-to-back sprites tagged "_in",
 * "_center" and "_out". updateSprites later reads those tags to reapply the matching animation or
 * hold state to existing sprites. canvasSize is the shared state: it must be set through
 * setCanvasSize before rectangles are fitted or fractional push points are resolved. Caption times
 * become milliseconds through toMillis.
 */
package timeline;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AnimationParameters;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.PAGObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕显示辅助：按画布尺寸换算显示区域，并为字幕生成 / 更新入场、停留、出场各段的 SEO。
 */
public class CalviRenHelper {

    /**
     * Holds the size that fitToCanvas uses and the base for fractional push points. It starts at
     * 0×0.
     */
    public BaseVirtual.Size canvasSize = new BaseVirtual.Size(0, 0);

    /**
     * Copies the two values into the helper's own instance rather than storing the caller's
     * object.
     */
    public void setCanvasSize(BaseVirtual.Size size) {
        canvasSize.set(size.width, size.height);
    }

    public final RectF fitToCanvas(RectF showRectF) {
        return CaptionLayerBuilder.scaleRectF(showRectF, canvasSize);
    }

    /**
     * Scales the rectangle about its centre by zoom, so zoom 1 keeps it unchanged and 0.5 halves
     * each side. Width and height are then raised to at least 1.6 by extending right and down from
     * the scaled top-left. A 100×50 rectangle at zoom 0 collapses to its centre and comes back as
     * a 1.6×1.6 box there. A negative zoom returns an unscaled copy.
     */
    public final RectF scaleRect(RectF rectF, float zoom) {
        if (zoom >= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(zoom, zoom, rectF.centerX(), rectF.centerY());
            RectF out = new RectF();
            matrix.mapRect(out, rectF);
            float width = out.width();
            float height = out.height();
            // 缩放后宽高至少保留 1.6
            if ((width < 1.6f) || (height < 1.6f)) {
                out.set(out.left, out.top, out.left + Math.max(1.6f, width), out.top + Math.max(1.6f, height));
            }
            return out;
        }
        return new RectF(rectF);
    }

    /**
     * Keeps the rectangle's size and moves its centre to offset, read as a fraction of canvasSize.
     * With a 1000×500 canvas, offset (0.5, 0.2) and a 100×40 rectangle, the result is (450, 80,
     * 550, 120). A null offset returns a copy.
     */
    public final RectF translateRect(RectF rectF, PointF offset) {
        if (offset != null) {
            float width = rectF.width();
            float height = rectF.height();
            // offset 为相对画布的比例坐标，作为新中心点
            float x = canvasSize.width * offset.x;
            float y = canvasSize.height * offset.y;
            return new RectF(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        } else {
            return new RectF(rectF);
        }
    }

    /**
     * Base sprite for every caption segment: the angle comes from the caption, repeat is on, and
     * the type is MOVE. Callers then set the time range, fades and rectangles.
     */
    public final SEO createSprite(CaptionLiteObject caption) {
        SEO sprite = CaptionLayerBuilder.createSeoFromSource(caption);
        sprite.setShowAngle(caption.getAngle());
        sprite.enableRepeat(true);
        sprite.setAnimationType(VisualM.AnimationType.MOVE);
        return sprite;
    }

    /**
     * Builds an entry or exit sprite spanning fromMs to toMs. Only one side fades and the other is
     * 0. The fade is capped at the span, so a 300 ms span with a 0.5 s fade-in fades for 300 ms.
     */
    public final SEO createAnimatedSprite(
            CaptionLiteObject caption,
            CaptionAnimation captionAnimation,
            CaptionAnimation.CaptionAnimationType animationType,
            boolean isAnimationIn,
            RectF showRectF,
            int fromMs,
            int toMs) {
        SEO sprite = createSprite(caption);

        if (isAnimationIn) {
            int fadeInMs = Math.min(toMs - fromMs, toMillis(captionAnimation.getFadeIn()));
            sprite.setFadeInOut(fadeInMs, 0);
        } else {
            int fadeOutMs = Math.min(toMs - fromMs, toMillis(captionAnimation.getFadeOut()));
            sprite.setFadeInOut(0, fadeOutMs);
        }

        sprite.setTimelineRange(fromMs, toMs);
        applyAnimation(animationType, isAnimationIn, showRectF, captionAnimation, sprite);

        return sprite;
    }

    /**
     * Sets viewObject's start and end rectangles for one phase. On entry the animated rectangle is
     * the start and showRectF the end, and on exit the order is reversed. Either way the sprite
     * meets the hold sprite at showRectF.
     */
    public final void applyAnimation(
            CaptionAnimation.CaptionAnimationType animationType,
            boolean isAnimationIn,
            RectF showRectF,
            CaptionAnimation captionAnimation,
            ImageObject viewObject) {
        if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            if (isAnimationIn) {
                viewObject.setShowRectangle(scaleRect(showRectF, captionAnimation.getZoomIn()), showRectF);
            } else {
                viewObject.setShowRectangle(showRectF, scaleRect(showRectF, captionAnimation.getZoomOut()));
            }

        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            if (isAnimationIn) {
                PointF pushStartPointF = captionAnimation.getPushStartPointF();
                // Without a push point, the point defaults to showRectF's own centre as a canvas
                // fraction, so translateRect returns the same place and nothing moves. This
                // division needs a nonzero canvasSize.
                if (pushStartPointF == null) {
                    pushStartPointF = new PointF(showRectF.centerX() / canvasSize.width, showRectF.centerY() / canvasSize.height);
                }
                viewObject.setShowRectangle(translateRect(showRectF, pushStartPointF), showRectF);
            } else {
                PointF pushEndPointF = captionAnimation.getPushEndPointF();
                if (pushEndPointF == null) {
                    pushEndPointF = new PointF(showRectF.centerX() / canvasSize.width, showRectF.centerY() / canvasSize.height);
                }
                viewObject.setShowRectangle(showRectF, translateRect(showRectF, pushEndPointF));
            }
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {

            // Always uses Direct.LEFT, and its flag is the negation of isAnimationIn.
            AnimationParameters.Expand expand = new AnimationParameters.Expand(AnimationParameters.Direct.LEFT, !isAnimationIn);
            viewObject.setAnimationType(VisualM.AnimationType.EXPAND, expand);
            viewObject.setShowRectangle(showRectF, showRectF);
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            viewObject.setShowRectangle(showRectF, showRectF);
        } else {
            viewObject.setShowRectangle(showRectF, showRectF);
        }
    }

    /**
     * Appends to out the hold sprite and, when their duration and type are set, the entry and exit
     * sprites. Durations here are in caption timeline units until toMillis converts them.
     */
    public final void buildAnimationSprites(CaptionLiteObject caption, RectF showRectF, CaptionAnimation captionAnimation, ArrayList<ImageObject> out) {
        float totalDuration = caption.getTimelineEnd() - caption.getTimelineStart();
        float inDuration = captionAnimation.getInDuration();
        float outDuration = captionAnimation.getOutDuration();

        // 入场 + 出场时长过长时按比例压缩
        float sumDuration = inDuration + outDuration + 2;
        if (sumDuration >= totalDuration) {
            inDuration = totalDuration * inDuration / sumDuration;
            outDuration = totalDuration * outDuration / sumDuration;
        }

        // cursor advances in milliseconds from the caption start, so the hold begins where the
        // entry ends.
        int cursor = toMillis(caption.getTimelineStart());

        if (inDuration > 0 && captionAnimation.getAnimationType() != null) {
            int animationInMs = toMillis(inDuration);
            SEO animationIn = createAnimatedSprite(
                    caption,
                    captionAnimation,
                    captionAnimation.getAnimationType(),
                    true,
                    showRectF,
                    cursor,
                    cursor + animationInMs);
            CaptionLayerBuilder.setupFrameRepeat(caption, animationIn.getTimelineTo() - animationIn.getTimelineFrom(), animationIn);
            animationIn.setTag("_in");
            out.add(animationIn);
            cursor += animationInMs;
        }

        SEO animationCenter = createSprite(caption);

        // Without an exit type, the hold runs to the caption end. With one, the hold stops
        // outDuration early, because the exit sprite is placed backwards from the caption end.
        if (captionAnimation.getAnimationTypeOut() != null) {
            animationCenter.setTimelineRange(cursor, toMillis(caption.getTimelineEnd() - outDuration));
        } else {
            animationCenter.setTimelineRange(cursor, toMillis(caption.getTimelineEnd()));
        }
        animationCenter.setFadeInOut(0, 0);
        animationCenter.setShowRectangle(showRectF, showRectF);
        animationCenter.setTag("_center");
        CaptionLayerBuilder.setupFrameRepeat(caption, animationCenter.getTimelineTo() - animationCenter.getTimelineFrom(), animationCenter);
        out.add(animationCenter);

        if (outDuration > 0 && captionAnimation.getAnimationTypeOut() != null) {
            int animationOutMs = toMillis(outDuration);
            SEO animationOut = createAnimatedSprite(
                    caption,
                    captionAnimation,
                    captionAnimation.getAnimationTypeOut(),
                    false,
                    showRectF,
                    toMillis(caption.getTimelineEnd()) - animationOutMs,
                    toMillis(caption.getTimelineEnd()));
            CaptionLayerBuilder.setupFrameRepeat(caption, animationOut.getTimelineTo() - animationOut.getTimelineFrom(), animationOut);
            animationOut.setTag("_out");
            out.add(animationOut);
        }
    }

    /**
     * Refreshes sprites made by createSprites after the caption's rectangle, angle or alpha
     * change, choosing each update by the sprite's tag. Untagged sprites, and every sprite of a
     * caption without animation, get the hold state. This method sets no time ranges, and a null
     * list does nothing.
     */
    public void updateSprites(CaptionLiteObject caption, List<ImageObject> imageObjects, boolean syncRenderer) {
        if (imageObjects == null) {
            return;
        }
        CaptionAnimation captionAnimation = caption.getCaptionAnimation();
        if (captionAnimation != null) {
            RectF showRectF = fitToCanvas(caption.getShowRectF());
            for (ImageObject sprite : imageObjects) {
                Object tag = sprite.getTag();
                if (tag instanceof String) {
                    if (TextUtils.equals((String) tag, "_in")) {
                        applyAnimation(captionAnimation.getAnimationType(), true, showRectF, captionAnimation, sprite);
                        sprite.setShowAngle(caption.getAngle());
                        sprite.rebuild(syncRenderer);
                    } else if (TextUtils.equals((String) tag, "_center")) {
                        applyCenterState(sprite, caption, syncRenderer);
                    } else if (TextUtils.equals((String) tag, "_out")) {
                        applyAnimation(captionAnimation.getAnimationTypeOut(), false, showRectF, captionAnimation, sprite);
                        sprite.setShowAngle(caption.getAngle());
                        sprite.rebuild(syncRenderer);
                    }
                } else {
                    applyCenterState(sprite, caption, syncRenderer);
                }
            }
        } else {
            for (ImageObject sprite : imageObjects) {
                applyCenterState(sprite, caption, syncRenderer);
            }
        }
    }

    /**
     * Gives every sprite the same fitted rectangle at start and end, plus the same alpha fraction
     * and angle. It then pushes renderer data with 0L.
     */
    public void applyStaticSprites(List<ImageObject> sprites,
                                   RectF showRectF,
                                   int angle,
                                   float alpha) {
        if (sprites == null) {
            return;
        }
        for (ImageObject sprite : sprites) {
            RectF rect = fitToCanvas(showRectF);
            CaptionLayerBuilder.setAlphaFromFraction(sprite, alpha);
            sprite.setShowRectangle(rect, rect);
            sprite.setShowAngle(angle);
            sprite.syncRendererData(0L);
        }
    }

    /**
     * Puts a sprite into the hold state. An SEO gets the fitted rectangle. A PAGObject gets the
     * rectangle's top-left and the ratio of the rectangle's width to its own width, so a 200-wide
     * PAG in a 300-wide rectangle gets 1.5. Any other type gets no rectangle update. Angle and
     * alpha then come from the caption before rebuild.
     */
    public final void applyCenterState(ImageObject sprite, CaptionLiteObject caption, boolean syncRenderer) {
        RectF showRectF = fitToCanvas(caption.getShowRectF());
        if (sprite instanceof SEO) {
            sprite.setShowRectangle(showRectF, showRectF);
        } else if (sprite instanceof PAGObject) {
            PAGObject pagSprite = (PAGObject) sprite;
            pagSprite.setPositionAndScale(
                    new PointF(showRectF.left, showRectF.top), showRectF.width() * 1f / pagSprite.getWidth());
        }
        sprite.setShowAngle(caption.getAngle());
        CaptionLayerBuilder.setAlphaFromFraction(sprite, caption.getAlpha());
        sprite.rebuild(syncRenderer);
    }

    /**
     * A caption with zero or negative duration yields an empty list. An animated caption gets its
     * segment sprites. A plain caption gets one sprite spanning its whole range, with its filters,
     * flip, fades and frame repeat.
     */
    public ArrayList<ImageObject> createSprites(CaptionLiteObject caption) {
        ArrayList<ImageObject> createdSprites = new ArrayList<ImageObject>();
        if (caption.getTimelineEnd() - caption.getTimelineStart() <= 0) {
            return createdSprites;
        }

        RectF showRectF = fitToCanvas(caption.getShowRectF());

        CaptionAnimation captionAnimation = caption.getCaptionAnimation();
        if (captionAnimation != null) {
            buildAnimationSprites(caption, showRectF, captionAnimation, createdSprites);
        } else {
            SEO sprite = createSprite(caption);

            List<VisualFilterConfig> filterList = caption.getFilterList();
            CaptionLayerBuilder.applyFilterAndAnimation(
                    caption.getFlipType(),
                    filterList,
                    sprite,
                    caption,
                    toMillis(caption.getTimelineEnd() - caption.getTimelineStart()));

            sprite.setTimelineRange(
                    toMillis(caption.getTimelineStart()), toMillis(caption.getTimelineEnd()));
            sprite.setFadeInOut(toMillis(caption.getFadeInTime()), toMillis(caption.getFadeOutTime()));
            sprite.setShowRectangle(showRectF, showRectF);
            CaptionLayerBuilder.setupFrameRepeat(caption, sprite.getTimelineTo() - sprite.getTimelineFrom(), sprite);
            createdSprites.add(sprite);
        }

        return createdSprites;
    }

    /**
     * Multiplies by 1000 and truncates toward zero, so 1.5 gives 1500 and 0.0019 gives 1.
     */
    public static int toMillis(float seconds) {
        return (int) (seconds * 1000);
    }
}
