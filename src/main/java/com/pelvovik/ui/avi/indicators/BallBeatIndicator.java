/*
 * Draws three dots in a row across the middle of the bounds and makes them beat. For each dot one
 * animator shrinks it and another fades it, writing into `scales` and `alphas`. Every update calls
 * `postInvalidate`, so `draw` repaints with the newest values. The two outer dots share a 350 ms
 * start delay and the middle dot starts at once, so the middle one beats against the sides.
 */
package com.pelvovik.ui.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelvovik.ui.avi.Indicator;

import java.util.ArrayList;

public class BallBeatIndicator extends Indicator {
    public static final float SCALE = 1.0f;
    public static final int ALPHA = 255;

    public float[] scales = new float[]{SCALE, SCALE, SCALE};

    public int[] alphas = new int[]{ALPHA, ALPHA, ALPHA};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // Three diameters and two 4-pixel gaps fill the width: a width of 100 gives a radius of
        // (100 - 8) / 6 ≈ 15.33. Only the width is used here, not the height.
        float radius = (getWidth() - circleSpacing * 2) / 6;
        // `x` is the left dot's center, one diameter plus one gap left of the midpoint, so dot 1
        // falls exactly on the center.
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            // `save`/`restore` keeps one dot's translate and scale from adding onto the next.
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(translateX, y);
            canvas.scale(scales[i], scales[i]);
            // The alpha is set on the shared paint, so the last dot's alpha stays on it after
            // `draw` returns.
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        final ArrayList<ValueAnimator> animators=new ArrayList<>();
        int[] delays = new int[]{350, 0, 350};

        for (int i = 0; i < 3; i++) {
            final int index = i;

            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.75f, 1);
            scaleAnim.setDuration(700);
            // -1 repeats without end.
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, animation -> {
                scales[index] = (float) animation.getAnimatedValue();
                postInvalidate();
            });

            // 51 is a fifth of full opacity, reached at the middle of each 700 ms cycle.
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 51, 255);
            alphaAnim.setDuration(700);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(delays[i]);
            addUpdateListener(alphaAnim, animation -> {
                alphas[index] = (int) animation.getAnimatedValue();
                postInvalidate();
            });
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
