package com.altavan.mall.util.ext

import androidx.annotation.IdRes
import com.facebook.drawee.view.SimpleDraweeView
import com.mylhyl.circledialog.CircleViewHolder
import kotlin.text.startsWith

/**
 * Same rules as the BaseViewHolder version. The result of a(viewId) must be a SimpleDraweeView, or
 * the cast throws ClassCastException.
 */
fun CircleViewHolder.loadImage(
    @IdRes viewId: Int,
    url: Any?
): CircleViewHolder {
    if (url is String) {

        // Absolute local paths are loaded as file URIs
        val queryurl = if (url.startsWith("/")) {
            "file://$url"
        } else url

        findViewById<SimpleDraweeView>(viewId).setImageURI(queryurl)
    }

    if (url is Int) {
        findViewById<SimpleDraweeView>(viewId).setActualImageResource(url)
    }
    return this
}
