package me.jessyan.autosize.utils;

import android.content.Context;
import android.util.TypedValue;

/** Stand-in (AndroidAutoSize): unit conversion through the (adapted) display metrics. */
public final class AutoSizeUtils {
    public static int mm2px(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, value,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
