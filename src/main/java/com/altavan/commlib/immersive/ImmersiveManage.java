/*
 * Configures an activity window's status and navigation bars: hiding, light icons and colors,
 * passing part of the work to LightStatusBarUtils. setImmersiveStyle shows both bars, and only
 * from API 23 on. setImmersiveBars picks a branch from the two hide flags, then sets both bar
 * colors. Any exception on the way is caught and ignored.
 */
package com.altavan.commlib.immersive;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class ImmersiveManage {

    public static void setImmersiveStyle(AppCompatActivity activity, int statusBarColor, int navigationBarColor, boolean statusBarTextColor){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setImmersiveBars(activity, false, false, statusBarColor, navigationBarColor, statusBarTextColor);
        }
    }

    public static void setImmersiveBars(AppCompatActivity activity, boolean statusBarHide, boolean navigationBarHide, int statusBarColor, int navigationBarColor, boolean statusBarTextColor) {
        try {
            Window window = activity.getWindow();

            if (statusBarHide && navigationBarHide) {  // Hide bars:
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
                // The fourth argument is true when statusBarColor is 0.
                LightStatusBarUtils.setLightStatusBar(activity, true, true, (statusBarColor == 0), statusBarTextColor);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else if (!statusBarHide && !navigationBarHide) { // Show bars:
                // requestFeature must run before the activity sets its content view; a later call
                // throws, and the catch below then skips the colors.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
                LightStatusBarUtils.setLightStatusBar(activity, false, false, (statusBarColor == 0), statusBarTextColor);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else if(!statusBarHide){ // Show status bars:
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
                LightStatusBarUtils.setLightStatusBar(activity, false, true, (statusBarColor == 0), statusBarTextColor);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {  // Hide status bars
                // Status bar hidden with navigation shown: returns before any flag or color is
                // applied.
                return;
            }

            // Reached only by the three handled branches, so colors are set even when both bars
            // are hidden.
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(navigationBarColor);

        } catch (Exception ignore){}
    }

}
