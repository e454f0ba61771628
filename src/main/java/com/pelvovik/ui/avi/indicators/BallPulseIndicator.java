/*
 * Draws three dots in a row at the center of the bounds, each shrinking to 30% and back over 750
 * ms and repeating. Each animator writes its dot's scale into `scales` and asks for a redraw. The
 * start delays grow by 120 ms per dot, so the pulse runs from left to right.
 */
package com.pelvovik.ui.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelvovik.ui.avi.Indicator;

import java.util.ArrayList;

public class BallPulseIndicator extends Indicator {


    public static final float SCALE = 1.0f;

    public float[] scales = new float[]{SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // The radius comes from the shorter side so the dots also fit a short view: 200×60 gives
        // (60 - 8) / 6 ≈ 8.67.
        float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 6;
        // Horizontal placement still uses the width; the left dot's center sits one diameter plus
        // one gap left of the midpoint.
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(translateX, y);
            // Scaling after the translate shrinks each dot about its own center.
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        final ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, animation -> {
                scales[index] = (float) animation.getAnimatedValue();
                postInvalidate();
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
