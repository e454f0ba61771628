package com.dalrivio.publik.ui.text;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Moves its text's baseline up and back on a repeating animator. Each letter gets its own span,
 * delayed according to its index.
 */
final class JumpingBeansSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {

    public final WeakReference<TextView> viewRef;
    public final float amplitude;
    public final  int duration;
    public final  int startDelay;
    
    public ValueAnimator animator;
    // baseline上下移动的距离值
    public int shift;

    /**
     * @param tv             Textview hosting the spannable string having this style.
     * @param duration       Duration of one letter jump animation.
     * @param letterIndex    Index of letter within whole textview word. Used for wave effect.
     * @param intervalFactor Delay between the jumps of neighbouring letters.
     * @param amplitude      Fraction of the animation cycle during which the letter jumps.
     */
    public JumpingBeansSpan(TextView tv, int duration, int letterIndex, int intervalFactor, float amplitude) {
        viewRef = new WeakReference<>(tv);
        // Staggers the letters into a wave: with intervalFactor 100, the third letter (index 2)
        // starts 200 ms late.
        startDelay = intervalFactor * letterIndex;
        this.duration = duration;
        this.amplitude = amplitude;
    }

    public static boolean isViewAttached(View v) {
        return v.isAttachedToWindow();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Both draw and measure passes call this, and only the first call creates the animator.
        startAnimation(ds.ascent());
        ds.baselineShift = shift;
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        startAnimation(ds.ascent());
        ds.baselineShift = shift;
    }

    public final void releaseAnimation() {
        stopAnimation();
    }

    public final void startAnimation(float ascent) {

        // 已经开启
        if(null != animator){

            return;
        }

        shift = 0;
        // ascent is negative, so the shift moves text up by at most half its ascent. The cast
        // happens before the division: -37.5 becomes -37 and then -18.
        animator = ValueAnimator.ofInt(0, (int) ascent / 2);
        animator
                .setDuration(duration)
                .setStartDelay(startDelay);
        animator.setInterpolator(new JumpInterpolator(amplitude));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(this);
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // animator is left non-null, so startAnimation never creates a new one after a stop.
            animator.removeAllListeners();
        }
        if (viewRef.get() != null) {
            viewRef.clear();
        }
    }

    public final void applyAnimatedValue(ValueAnimator animator, TextView tv) {
        // Skips invalidation while the view is not attached to a window.
        if (!isViewAttached(tv)) {
            return;
        }
        shift = (int) animator.getAnimatedValue();
        tv.invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        TextView tv = viewRef.get();
        if (tv != null) {
            applyAnimatedValue(animation, tv);
        } else {
            // Once the TextView has been collected, the animator is cancelled rather than left
            // running.
            releaseAnimation();
        }
    }

    public static class JumpInterpolator implements TimeInterpolator {

        public final  float amplitude;

        /**
         * @param amplitude Fraction of the animation cycle during which the letter jumps.
         */
        public JumpInterpolator(float amplitude) {
            // abs makes a negative amplitude behave like its positive value.
            this.amplitude = Math.abs(amplitude);
        }

        @Override
        public float getInterpolation(float input) {
            // The jump fills the first amplitude fraction of each cycle, and the letter rests for
            // the remainder. With amplitude 0.5, input 0.25 gives sin(pi/2) = 1, the peak.
            if (input > amplitude) {
                return 0;
            }
            return (float) Math.sin((input / amplitude) * Math.PI);
        }
    }
}
