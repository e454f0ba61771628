package com.altavan.commlib.immersive;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Sets the window's system UI flags for ImmersiveManage: whether content stays clear of the
 * status and navigation bars, a transparent status bar, and dark status bar text.
 */
public class LightStatusBarUtils {

    public static void setLightStatusBar(Activity activity, boolean isMarginStatusBar, boolean isMarginNavigationBar,
                                         boolean isTransStatusBar, boolean dark) {
        Window window = activity.getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!isMarginStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (!isMarginNavigationBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (isTransStatusBar) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
