package me.jessyan.autosize.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Stand-in (AndroidAutoSize): the screen size in pixels, {width, height}. */
public final class ScreenUtils {
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
