/*
 * Wraps a float ValueAnimator whose range, duration and interpolator are set beforehand and read
 * when start is called. Each start replaces any running animator. The update and end listeners are
 * looked up on every callback, so they can be set or changed while the animation runs.
 */
package com.pelvovik.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class AnimUtil {
    public ValueAnimator animator;
    public long duration = 1000;
    public float startValue = 0.0f;
    public float endValue = 1.0f;
    /**
     * Public and read at start, so it can be swapped before starting.
     */
    public Interpolator interpolator = new LinearInterpolator();
    public EndListener endListener;
    public UpdateListener updateListener;

    public void setEndListener(EndListener listener) {
        endListener = listener;
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public void setRange(float start, float end, long d) {
        startValue = start;
        endValue = end;
        // Takes effect at the next start, not on a running animation.
        duration = d;
    }

    public void start() {
        if (null != animator) {
            // Listeners are removed before cancel because cancelling a running animator also fires
            // onAnimationEnd, which would call endListener for an animation that has been
            // replaced.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> {
            if (null == updateListener)
                return;
            float cVal = (float) animation.getAnimatedValue();
            updateListener.onUpdate(cVal);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (null == endListener)
                    return;
                endListener.onEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public interface UpdateListener {
        void onUpdate(float value);
    }

    public interface EndListener {
        void onEnd(Animator animator);
    }
}
