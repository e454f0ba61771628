/*
 * Converts dp to whole pixels by screen density, rounding positive values half up.
 */
package com.altavan.sportdv.utils;

import android.content.Context;

public class UICommonUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
