/*
 * Stand-in for the SoftInput library (com.drake.softinput), which Maven Central does not serve:
 * the one member the app calls. It lets the window resize for the keyboard, so the floating view
 * stays above it.
 */
package com.drake.softinput

import android.view.View
import android.view.Window
import android.view.WindowManager

fun Window.setWindowSoftInput(float: View? = null, margin: Int = 0) {
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}
