package com.dalrivio.camera.utils;

import android.view.View;

/**
 * Shows and hides a menu with a short fade; a hidden view ends GONE.
 */
public class ViewAnimationUtils {
    public static final long DURATION = 200;

    public static void show(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION).start();
    }

    public static void hide(View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        }).start();
    }
}
