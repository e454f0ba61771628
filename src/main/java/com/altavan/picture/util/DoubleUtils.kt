/*
 * Detects rapid repeat taps with a single timestamp shared by every caller in the process.
 */
package com.altavan.picture.util

object DoubleUtils {

    private const val SPACE_TIME: Long = 800
    private var lastClickTime: Long = 0

    /**
     * 是否快速点击
     *
     * @return True is double click
     */
    fun isFastClick(): Boolean =
        System.currentTimeMillis().let { now ->
            if (now - lastClickTime < SPACE_TIME)
                true
            else {
                lastClickTime = now
                false
            }
        }
}
