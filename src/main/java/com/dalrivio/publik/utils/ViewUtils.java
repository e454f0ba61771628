package com.dalrivio.publik.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * View helpers of the SDK's screens.
 */
public class ViewUtils {

    /**
     * Fades view out (the player's play icon once playback starts) and leaves it invisible; a
     * clearAnimation and setVisibility(VISIBLE) bring it back.
     */
    public static void animateView(Context context, View view) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeOut);
    }
}
