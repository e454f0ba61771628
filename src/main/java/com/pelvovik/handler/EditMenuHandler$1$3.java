package com.pelvovik.handler;

import android.view.animation.Animation;

class EditMenuHandler$1$3 implements Animation.AnimationListener {

    public final EditMenuHandler$1 this$1;

    public EditMenuHandler$1$3(EditMenuHandler$1 outer) {
        this$1 = outer;
    }

    /**
     * The fragment is hidden only once the exit animation ends, so it stays visible while it
     * animates out.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        this$1.this$0.closeCurrentFragment();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
