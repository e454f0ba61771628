/*
 * Pairs a caption's timing (TextNode) with its word data and a target rectangle, and builds
 * animation keyframes that move an AnimationObject into that rectangle. Rectangles are kept in
 * 0..1 canvas units and converted to pixels only inside transformRect, using the canvas size from
 * CommonStyleUtils. animateFrame picks a slide or turn from an index and calls transformRect to
 * make the frame; applyKeyframes then puts such keyframes and the timing onto the word's caption.
 * compareTo orders nodes by start time.
 */
package com.pelvovik.demo.text.bean;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.models.AnimationObject;

import java.util.List;

public class AnimNode implements Comparable<AnimNode> {
    public final WordInfoExt wordInfo;
    public final TextNode textNode;
    public final RectF rect;

    public AnimNode(TextNode textNode, WordInfoExt wordInfo, RectF rectF) {
        this.textNode = textNode;
        this.wordInfo = wordInfo;
        this.rect = rectF;
    }

    /**
     * Returns the axis-aligned bounds, in 0..1 units, of src after a sequence of pixel-space
     * steps: rotate it by rotation about its own center, scale it by shrink about a bottom corner
     * of this node's rect, then either shift it down by offset or turn it by animRotation about
     * that corner, and finally turn it back by both angles about its new center. Because every
     * mapRect keeps only the bounding box, a rotated source comes out larger than its unrotated
     * size.
     */
    public final RectF transformRect(RectF src, float offset, float rotation,
                                     boolean left, int animRotation, float shrink) {
        float width = (float) CommonStyleUtils.canvasWidth;
        float height = (float) CommonStyleUtils.canvasHeight;
        RectF result, srcPx, dstPx;
        srcPx = new RectF(src.left * width, src.top * height,
                src.right * width, src.bottom * height);
        dstPx = new RectF(rect.left * width, rect.top * height,
                rect.right * width, rect.bottom * height);
        result = new RectF();

        Matrix matrix = new Matrix();

        matrix.postRotate(rotation, srcPx.centerX(), srcPx.centerY());
        matrix.mapRect(result, srcPx);
        matrix.reset();

        float bottom = dstPx.bottom;

        // With no turn, left chooses the bottom-left or bottom-right corner of rect as the scale
        // pivot; a positive turn always pivots on the bottom-right, a negative one on the
        // bottom-left.
        if (animRotation == 0) {
            if (left) {
                matrix.postScale(shrink, shrink, dstPx.left, bottom);
            } else {
                matrix.postScale(shrink, shrink, dstPx.right, bottom);
            }
            // offset is in 0..1 height units, so it is scaled by the canvas height before it moves
            // the box.
            matrix.postTranslate(0f, offset * height);
        } else if (animRotation > 0) {
            matrix.postScale(shrink, shrink, dstPx.right, bottom);
            matrix.postRotate(animRotation, dstPx.right, bottom);
        } else {
             matrix.postScale(shrink, shrink,  dstPx.left, bottom);
            matrix.postRotate(animRotation, dstPx.left, bottom);
        }
        matrix.mapRect(result, result);

        matrix.reset();
        // Undoes both the turn and the source rotation about the box center, so the stored rect is
        // the unrotated frame; the angles themselves are applied separately through setRotate in
        // animateFrame.
        matrix.postRotate(-animRotation - rotation, result.centerX(), result.centerY());
        matrix.mapRect(result, result);
        // Converts pixels back to 0..1 units; for a 1000 px wide canvas, a left edge of 250 px
        // becomes 0.25.
        result.set(result.left / width, result.top / height,
                result.right / width, result.bottom / height);
        return result;
    }

    @Override
    public int compareTo(AnimNode other) {
        // Returns 0 for equal begin times.
        return Float.compare(this.getBegin(), other.getBegin());
    }

    /**
     * Builds the resting keyframe at time 0, with this node's rect and the caption's current
     * scale.
     */
    public AnimationObject toAnimationObject() {
        AnimationObject animationObject = new AnimationObject();
        animationObject.setAtTime(0f);
        animationObject.setRectPosition(rect);
        animationObject.setScale(wordInfo.getCaption().getScale());
        return animationObject;
    }

    public float getDuration() {
        return (this.textNode.getEnd() - this.textNode.getBegin());
    }

    public float getEnd() {
        return textNode.getEnd();
    }

    /**
     * Builds one keyframe that carries animationObject toward this node. animIndex 1 slides it up
     * by one rect height (more if shrink is above 1), 2 turns it by -90, 3 by +90, and any other
     * index adds neither. The size factor is the ratio of heights: a rect 0.1 high over a source
     * 0.2 high gives 0.5, which scales both the box and the stored scale. The frame time is this
     * node's begin minus offset.
     */
    public AnimationObject animateFrame(AnimationObject animationObject, int animIndex,
                                        boolean left, float offset, float shrink) {
        int animRotation = 0;
        float animOffset = 0f;
        if (animIndex == 1) {
            animOffset = -rect.height() * (shrink > 1f ? shrink : 1f);
        } else if (animIndex == 2) {
            animRotation = -90;
        } else if (animIndex == 3) {
            animRotation = 90;
        }

        float scale = rect.height() / animationObject.getRectPosition().height();
        RectF rectF = transformRect(animationObject.getRectPosition(), animOffset,
                animationObject.getRotate(), left, animRotation, scale);
        AnimationObject object = new AnimationObject();
        object.setAtTime(getBegin() - offset);
        object.setRectPosition(rectF);
        object.setScale(animationObject.getScale() * scale);
        object.setRotate(animationObject.getRotate() + animRotation);
        return object;
    }

    public RectF getRect() {
        return rect;
    }

    public float getBegin() {
        return this.textNode.getBegin();
    }

    public boolean isTextEmpty() {
        return TextUtils.isEmpty(wordInfo.getText());
    }

    /**
     * Sets the word's timeline from this node's begin to end, converted to milliseconds, and makes
     * the caption auto-size into rect.
     */
    public WordInfoExt applyKeyframes(float end, List keyframes) {
        wordInfo.setTimeline(Utils.floatToMillis(textNode.getBegin()), Utils.floatToMillis(end));
        wordInfo.getCaption().setAutoSize(true);

        wordInfo.getCaption().refreshShowRectF(rect, true);
        AnimInfo animInfo = wordInfo.getAnimIn();
        // A single keyframe is only the resting pose, so keyframes are set only when there are at
        // least two.
        if (keyframes.size() > 1) {
            wordInfo.getCaption().setKeyAnimate(keyframes);

            if (animInfo != null) {
                // Entry animation lasts 90% of the time until the second keyframe, capped at one
                // second: a second keyframe at 0.5 gives 0.45.
                animInfo.setAnimDuration(Math.min(1f,
                        ((AnimationObject) keyframes.get(1)).getAtTime() * 0.9f));
            }
        } else if (animInfo != null) {
            // Without keyframes the entry animation uses 90% of the node's own duration, capped at
            // one: a duration of 3 gives 1, and 0.5 gives 0.45.
            animInfo.setAnimDuration(Math.min(1f, getDuration() * 0.9f));
        }
        return wordInfo;
    }

    /**
     * Moves rect in place so its left edge is 0.1 and its bottom is offset, then stretches the
     * right edge to 0.9, keeping the height. For example (0.3, 0.4, 0.6, 0.5) with offset 0.8
     * becomes (0.1, 0.7, 0.9, 0.8).
     */
    public void normalizeRect(float offset) {
        rect.offset(0.1f - rect.left, offset - rect.bottom);
        rect.right = 0.9f;
    }

}
