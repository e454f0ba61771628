/*
 * Sets the navigation bar color of an activity's window or of a given window; the activity form
 * delegates to the window form.
 */
package com.altavan.commlib.immersive;

import android.app.Activity;
import android.view.Window;

public class NavBarUtils {
    public static void setActivityNavBarColor(Activity activity, int color){
        Window window = activity.getWindow();
        setWindowNavBarColor(window, color);
    }

    public static void setWindowNavBarColor(Window window,int color){
        window.setNavigationBarColor(color);
    }
}
