/*
 * Linearly interpolates each edge of a RectF between start and end for ValueAnimator; for example,
 * left 0 to 1 at fraction 0.5 gives 0.5.
 */
package com.pelvovik.utils.helper.crop;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

public class RectFEvaluator implements TypeEvaluator<RectF> {
    /**
     * When null, each call returns a new RectF; when set, that one object is overwritten and
     * returned on every frame.
     */
    public RectF reusableRect;
    @Override
    public RectF evaluate(float fraction, RectF start, RectF end) {
        float left = start.left + (end.left - start.left) * fraction;
        float top = start.top + (end.top - start.top) * fraction;
        float right = start.right + (end.right - start.right) * fraction;
        float bottom = start.bottom + (end.bottom - start.bottom) * fraction;

        if (reusableRect == null) {
           return new RectF(left, top, right, bottom);
        } else {
            reusableRect.set(left, top, right, bottom);
            return reusableRect;
        }


    }

}
