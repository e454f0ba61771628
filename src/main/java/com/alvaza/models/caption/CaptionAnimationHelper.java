/*
 * Converts caption AnimationObject lists into editor data. copyAnimations and lineRectAnimations
 * each build a new list of copies with the rotation sign flipped, and lineRectAnimations also
 * swaps each rectangle for a thin strip through its center. toKeyFrames turns each object into a
 * VisualM.KeyFrame with a position, scale, angle and alpha, scaling rectangles with toAbsoluteRect
 * first. Every list method returns null, not an empty list, when its input is null or empty.
 */
package com.alvaza.models.caption;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.RectFHelper;

import java.util.ArrayList;
import java.util.List;

class CaptionAnimationHelper {

    /**
     * Treats rect's edges as fractions of container and maps them into container's space:
     * container (100,50,300,250) is 200 by 200, so rect (0.1,0.2,0.5,0.6) becomes
     * (120,90,200,170).
     */
    public static RectF toAbsoluteRect(RectF container, RectF rect) { // 获取真实坐标。
        return new RectF(rect.left * container.width() + container.left,
                rect.top * container.height() + container.top,
                rect.right * container.width() + container.left,
                rect.bottom * container.height() + container.top);
    }

    public static List<AnimationObject> copyAnimations(List<AnimationObject> animationObjectList) {
        if (animationObjectList == null || animationObjectList.isEmpty()) {
            return null;
        }
        final List<AnimationObject> result = new ArrayList<>();
        for (AnimationObject animationObject : animationObjectList) {
            AnimationObject copy = animationObject.copy();
            copy.setRotate(-copy.getRotate());
            // Gives the copy its own RectF instance, built from the source object's rectangle
            // values.
            copy.setRectPosition(new RectF(animationObject.getRectPosition()));
            copy.setAlpha(copy.getAlpha());
            result.add(copy);
        }
        return result;
    }

    public static List<AnimationObject> lineRectAnimations(List<AnimationObject> animationObjectList, CaptionItem captionItem) {
        if (animationObjectList == null || animationObjectList.isEmpty()) {
            return null;
        }
        final List<AnimationObject> result = new ArrayList<>();
        for (AnimationObject animationObject : animationObjectList) {

            AnimationObject copy = animationObject.copy();
            copy.setRotate(-copy.getRotate());
            RectF rect = animationObject.getRectPosition();


            RectF newRect = new RectF();
            // captionItem is read once per element, so it must be non-null whenever the list has
            // entries; with vertical 1 the strip is rect's width and 4 units tall, otherwise it is
            // 4 units wide and rect's height.
            if (captionItem.getVertical() == 1) {
                newRect.set(0, -2, rect.width(), 2);
            } else {
                newRect.set(-2, 0, 2, rect.height());
            }
            // Moves the strip's center onto rect's center: rect (10,20,110,60) with vertical 1
            // starts as (0,-2,100,2) with center (50,0), is offset by (10,40), and ends as
            // (10,38,110,42).
            float offsetX = rect.centerX() - newRect.centerX();
            float offsetY = rect.centerY() - newRect.centerY();
            newRect.offset(offsetX, offsetY);
            copy.setRectPosition(newRect);
            result.add(copy);
        }
        return result;
    }


    public static List<VisualM.KeyFrame> toKeyFrames(List<AnimationObject> animationObjectList, RectF container, int rotate
            , boolean matchLength, boolean keepRatio, float ratio, Point audioProfile) {
        if (animationObjectList == null || animationObjectList.isEmpty()) {
            return null;
        }
        final List<VisualM.KeyFrame> result = new ArrayList<>();
        for (AnimationObject animationObject : animationObjectList) {
            RectF rect = CaptionAnimationHelper.toAbsoluteRect(animationObject.getRectPosition(), container);
            // audioProfile must be non-null; its x and y go to RectFHelper.fixShow with the
            // rectangle, and the anchor point below is read from the rectangle that call returns.
            RectF rectF = RectFHelper.fixShow(rect, audioProfile.x, audioProfile.y);
            PointF p;
            // matchLength true anchors the key frame at the rectangle's center, false at its
            // left-top corner.
            if (matchLength) { // 0 ： LEFT TOP ,1 : CENTER
                p = new PointF(rectF.centerX(), rectF.centerY());
            } else {
                p = new PointF(rectF.left, rectF.top);
            }
            float scale = animationObject.getScale();
            // The ratio factor applies only when keepRatio is false, so scale 2 with ratio 0.5
            // becomes 1.
            if (!keepRatio) {
                scale *= ratio;
            }
            VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(MiscUtils.s2ms(animationObject.getAtTime()), p, scale);
            // The int cast truncates toward zero: rotate 90 minus an object rotation of 30.5 gives
            // 59.
            keyFrame.setShowAngle((int) (rotate - animationObject.getRotate()));
            // Stores (1 - alpha) * 100, truncated: alpha 0.25 gives 75 and alpha 1 gives 0.
            keyFrame.setAlpha((int) ((1.0f - animationObject.getAlpha()) * 100));
            result.add(keyFrame);
        }
        return result;
    }
}
