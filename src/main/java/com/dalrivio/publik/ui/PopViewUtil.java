package com.dalrivio.publik.ui;

import android.widget.PopupWindow;

/**
 * Holds the one hint popup the editing screens show over their timelines; a screen that goes
 * away dismisses it.
 */
public class PopViewUtil {

    private static PopupWindow popupWindow;

    /**
     * Dismisses the hint popup when one is showing and forgets it.
     */
    public static void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }
}
