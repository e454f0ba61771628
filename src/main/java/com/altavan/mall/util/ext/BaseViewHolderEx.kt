/*
 * Adds image and price helpers to list-item holders. loadImage accepts a String path or an Int
 * resource id, ignores null and every other type, and returns the holder for chaining.
 */
package com.altavan.mall.util.ext

import android.widget.ImageView
import androidx.annotation.IdRes
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.altavan.commlib.widget.GoodsPriceView
import kotlin.text.startsWith

fun BaseViewHolder.loadImage(
    @IdRes viewId: Int,
    url: Any?
): BaseViewHolder {
    if (url is String) {

        // Absolute local paths are loaded as file URIs
        val queryurl = if (url.startsWith("/")) {
            "file://$url"
        } else url

        getView<SimpleDraweeView>(viewId).setImageURI(queryurl)
    }

    if (url is Int) {
        getView<SimpleDraweeView>(viewId).setActualImageResource(url)
    }
    return this
}

fun BaseViewHolder.loadImageOrEmpty(@IdRes viewId: Int, url: String?): BaseViewHolder {
    val iv = getView<ImageView>(viewId)
    iv.loadImage(url ?: "")
    return this
}

/**
 * Passes 0 as bindPrice's middle argument and returns nothing, so unlike the loaders it cannot be
 * chained.
 */
fun BaseViewHolder.setGoodsPrice(@IdRes viewId: Int, integral: Int, price: Float) {
    (getView<GoodsPriceView>(viewId))?.bindPrice(integral, 0, price)


}
