/*
 * Fits a rectangle of the given width-to-height ratio inside the view, centered, and writes it
 * into showRect.
 */
package com.welnelin.utils;

import android.graphics.Rect;

import androidx.annotation.Keep;

@Keep
public class Utils {
    public synchronized static void fixShowRect(float aspectRation, int viewWidth, int viewHeight, Rect showRect) {
        float width = viewWidth + 0.0f;
        float height = viewHeight + 0.0f;
        // Content wider than the view fills the full width and is centered vertically. For
        // example, a 1000x1000 view at ratio 2 gives a height of 500 and a rect of (0, 250, 1000,
        // 750).
        if (aspectRation > (width / height)) {
            height = width / aspectRation;
            showRect.set(0, (int) ((viewHeight - height) / 2.0f), viewWidth, (int) (((viewHeight - height) / 2.0f) + height));
            return;
        }
        width = height * aspectRation;
        // Otherwise the content fills the full height and is centered horizontally.
        showRect.set((int) ((viewWidth - width) / 2.0f), 0, (int) (((viewWidth - width) / 2.0f) + width), viewHeight);
    }
}
