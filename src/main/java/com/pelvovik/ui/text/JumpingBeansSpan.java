/*
 * Moves one character of a TextView up and down in a loop. The first draw or measure pass starts a
 * repeating ValueAnimator. Each update stores the new offset and invalidates the view, and the
 * next draw pass applies that offset. A per-index start delay staggers neighbouring characters,
 * and the span stops itself once the view has been garbage-collected.
 */
package com.pelvovik.ui.text;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

// Makes a character jump by animating its baseline shift
final class JumpingBeansSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {

    public static boolean isViewAttached(View view) {
        return view.isAttachedToWindow();
    }

    public int jumpOffset;
    public final int startDelay;
    public final int duration;
    public final float jumpHeight;
    public final WeakReference<TextView> viewRef;
    public ValueAnimator animator;

    public JumpingBeansSpan(@NonNull TextView view,
                     @IntRange(from = 1) int duration,
                     @IntRange(from = 0) int delayFactor,
                     @IntRange(from = 0) int index,
                     @FloatRange(from = 0f, to = 1f, fromInclusive = false) float jumpHeight) {
        this.viewRef = new WeakReference<>(view);
        // Staggers characters by position: a delayFactor of 40 and an index of 3 give a 120 ms
        // delay.
        this.startDelay = delayFactor * index;
        this.duration = duration;
        this.jumpHeight = jumpHeight;
    }

    public final void release() {
        teardown();
    }

    public final void startAnimation(float ascent) {
        // Only the first pass creates the animator. Teardown leaves the field set, so a released
        // span never restarts.
        if (animator != null) {
            return;
        }
        jumpOffset = 0;
        // The cast happens before the division, so an ascent of -30.7 becomes -30 and the offset
        // runs from 0 to -15, about half the ascent.
        animator = ValueAnimator.ofInt(0, (int) ascent / 2);
        animator.setDuration(duration)
                .setStartDelay(startDelay);
        animator.setInterpolator(new JumpingBeansSpan.JumpInterpolator(jumpHeight));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(this);
        animator.start();
    }

    public final void updateOffset(ValueAnimator animator, TextView view) {
        // Skips updates while the view is detached, which leaves the last offset in place.
        if (!isViewAttached(view)) {
            return;
        }
        jumpOffset = (int) animator.getAnimatedValue();
        view.invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        TextView tv = viewRef.get();
        // Once the TextView has been collected there is nothing left to redraw, so the animator is
        // cancelled.
        if (tv == null) {
            release();
            return;
        }
        updateOffset(animation, tv);
    }

    public void teardown() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
        }
        if (viewRef.get() != null) {
            viewRef.clear();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        startAnimation(ds.ascent());
        ds.baselineShift = jumpOffset;
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint tp) {
        // Applying the same shift while measuring keeps the measured line in step with what is
        // drawn.
        startAnimation(tp.ascent());
        tp.baselineShift = jumpOffset;
    }

    // Half a sine wave within the first part of the cycle, rest on the baseline
    public static class JumpInterpolator implements TimeInterpolator {

        public final float amplitude;

        public JumpInterpolator(float amplitude1) {
            amplitude = Math.abs(amplitude1);
        }

        @Override
        public float getInterpolation(float input) {
            // The amplitude works as the share of each cycle spent jumping. With 0.5, an input of
            // 0.25 gives sin(π/2) = 1, the peak; 0.5 gives 0; and every later input stays at 0.
            if (input > amplitude) {
                return 0f;
            }
            return (float) Math.sin(input / amplitude * Math.PI);
        }

    }

}
