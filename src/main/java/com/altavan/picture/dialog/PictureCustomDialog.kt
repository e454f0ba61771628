/*
 * A dialog that shows the given layout in the picture dialog theme, centred, at 90% of the app
 * screen width and as tall as its content; for a 1080 px wide screen that is 972 px.
 */
package com.altavan.picture.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager

import com.blankj.utilcode.util.ScreenUtils
import com.altavan.picture.R

class PictureCustomDialog(context: Context, layout: Int) : Dialog(context, R.style.Picture_Theme_Dialog) {
    init {
        setContentView(layout)
        val window = checkNotNull(window)
        val attributes = window.attributes
        attributes.width = (0.9 * ScreenUtils.getAppScreenWidth()).toInt()
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.CENTER
        window.attributes = attributes
    }
}
