/*
 * Extension functions that bind an image or selection state to a child view of a BaseViewHolder by
 * id, each returning the holder so calls can be chained. Strings and Int resources go straight to
 * a SimpleDraweeView, while the ImageView variants hand a URL to the loaders in ImageViewEx.
 */
package com.altavan.community.utils

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView

/**
 * A String is loaded as a URI and an Int as a drawable resource; null or any other type leaves the
 * view unchanged.
 */
fun BaseViewHolder.setImage(@IdRes viewId: Int, url: Any?): BaseViewHolder {
    (url as? String)?.let {
        val realPath = if (it.startsWith("/")) {
            "file://$it"
        } else {
            it
        }
        getView<SimpleDraweeView>(viewId).setImageURI(realPath)
    }
    (url as? Int)?.let {
        getView<SimpleDraweeView>(viewId).setActualImageResource(it)
    }
    return this
}

fun BaseViewHolder.setImageUrl(@IdRes viewId: Int, url: String?): BaseViewHolder {
    val view = getView<ImageView>(viewId)
    // A null url is passed to the loader as an empty string.
    view.loadImage(url ?: "")
    return this
}

fun BaseViewHolder.setImageUrlWithPlaceholder(@IdRes viewId: Int,
                                              url: String?,
                                              @DrawableRes placeholder: Int): BaseViewHolder {
    val view = getView<ImageView>(viewId)
    view.loadImageWithPlaceholder(url ?: "", placeholder)
    return this
}

fun BaseViewHolder.setViewSelected(@IdRes viewId: Int, select: Boolean): BaseViewHolder {
    getView<View>(viewId).isSelected = select
    return this
}
