package com.altavan.picture.util

import android.content.Context
import android.content.res.Resources

/**
 * Screen sizes and dp conversion for the picker's dialogs and popups.
 */
object ScreenUtils {
    @JvmStatic
    fun getAppScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
