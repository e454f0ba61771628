package com.pelvovik.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * Soft keyboard state of the window a view is in.
 */
public class KeyboardUtils {
    /**
     * Height (dp) the visible frame must lose before the keyboard counts as shown; smaller
     * losses are the navigation bar.
     */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    /**
     * Whether the soft keyboard covers part of the window that holds view.
     */
    public static boolean isSoftInputVisible(View view) {
        if (view == null) {
            return false;
        }
        View root = view.getRootView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int hidden = root.getHeight() - frame.bottom;
        return hidden > MIN_KEYBOARD_HEIGHT_DP * root.getResources().getDisplayMetrics().density;
    }
}
