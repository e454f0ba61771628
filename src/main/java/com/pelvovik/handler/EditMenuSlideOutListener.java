/*
 * Closes the outer handler's current fragment when a slide-out animation ends. Start and repeat
 * events are ignored, so the fragment stays in place until the animation finishes.
 */
package com.pelvovik.handler;

import android.view.animation.Animation;

class EditMenuSlideOutListener implements Animation.AnimationListener {

    public final EditMenuListener menuListener;

    public EditMenuSlideOutListener(EditMenuListener outer) {
        menuListener = outer;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        menuListener.handler.closeCurrentFragment();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
