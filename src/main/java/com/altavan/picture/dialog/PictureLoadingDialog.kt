/*
 * A loading dialog in the picture alert theme that the back key can cancel but a touch outside
 * cannot; its layout is set in onCreate, when the dialog is first created.
 */
package com.altavan.picture.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import com.altavan.picture.R

class PictureLoadingDialog(context: Context) : Dialog(context, R.style.Picture_Theme_AlertDialog) {
    init {
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        val window = checkNotNull(window)
        window.setWindowAnimations(R.style.PictureThemeDialogWindowStyle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.picture_alert_dialog)
    }
}
