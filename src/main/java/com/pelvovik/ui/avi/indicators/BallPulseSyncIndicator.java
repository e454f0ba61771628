/*
 * Three dots bounce up and down. `translateYFloats` holds each dot's current center y, which
 * `draw` uses as it is. Each animator moves its dot from mid-height up by one diameter and back
 * over 600 ms. The delays are 70 ms apart, so the dots rise one after another.
 */
package com.pelvovik.ui.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelvovik.ui.avi.Indicator;

import java.util.ArrayList;

public class BallPulseSyncIndicator extends Indicator {

    /**
     * Starts as zeros, so until the first animator update every dot is centered on the top edge.
     */
    public float translateYFloats[] = new float[3];

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        float radius = (getWidth() - circleSpacing * 2) / 6;
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);

        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(translateX, translateYFloats[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }

    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        final ArrayList<ValueAnimator> animators=new ArrayList<>();
        float circleSpacing = 4;
        // The same radius formula as in `draw`. The bounce range is fixed from the width and
        // height at the time this runs, so a later size change does not change the bounce height.
        float radius = (getWidth() - circleSpacing * 2) / 6;
        int[] delays = new int[]{70, 140, 210};
        for (int i = 0; i < 3; i++) {
            final int num = i;

            // Example: with a 100×100 view the radius is ≈15.33, so y goes 50 → ≈19.33 → 50.
            ValueAnimator translateAnim = ValueAnimator.ofFloat(getHeight() / 2, getHeight() / 2 - radius * 2, getHeight() / 2);
            translateAnim.setDuration(600);
            translateAnim.setRepeatCount(-1);
            translateAnim.setStartDelay(delays[i]);
            addUpdateListener(translateAnim, animation -> {
                translateYFloats[num] = (float) animation.getAnimatedValue();
                postInvalidate();
            });
            animators.add(translateAnim);
        }
        return animators;
    }
}
