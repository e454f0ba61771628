/*
 * Runs one float animation from startValue to endValue over duration milliseconds, passes each
 * frame's value to updateListener and reports the finish to endListener. Set the range, listeners
 * and interpolator before calling start. The listeners are read from their fields at each
 * callback, so replacing one while an animation runs changes what the current animation calls.
 */
package com.sr.uisdk.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class AnimUtil {
    public float startValue = 0f;
    public float endValue = 1f;
    public long duration = 1000L;
    public ValueAnimator animator;

    public void setEndListener(EndListener endListener) {
        this.endListener = endListener;
    }

    public EndListener endListener;
    public UpdateListener updateListener;
    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }
    public Interpolator interpolator = new LinearInterpolator();

    {
        interpolator = new LinearInterpolator();
    }


    /**
     * Only stores the values; they apply from the next start call, not to an animator already
     * running.
     */
    public void setRangeAndDuration(float start, float end, long duration){
        this.startValue = start;
        this.endValue = end;
        this.duration = duration;
    }

    /**
     * Cancels any earlier animator so each instance runs at most one; cancelling a running
     * animator also fires its end callback, so endListener can run for the replaced animation.
     * With the defaults (0 to 1 over 1000 ms, linear), an update at 500 ms delivers 0.5.
     */
    public void start(){
        if(animator!=null){
            animator.cancel();
            animator=null;
        }
        animator = ValueAnimator.ofFloat(startValue,endValue);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Frames still advance with no listener set; their values are dropped.
                if(updateListener==null){
                    return;
                }
                float value = (float) valueAnimator.getAnimatedValue();
                updateListener.onUpdate(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(endListener==null){
                    return;
                }
                endListener.onEnd(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    public interface UpdateListener{
        void onUpdate(float value);
    }

    public interface EndListener{
        void onEnd(Animator animator);
    }
}
