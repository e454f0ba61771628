package com.mylhyl.circledialog.internal;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Stand-in (CircleDialog library): sets a dialog part's background. */
public final class BackgroundHelper {
    public static void handleBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
