/*
 * Extension functions that bind images or selection state to views in a BaseViewHolder, each
 * returning the holder so calls can be chained.
 */
package com.altavan.community.utils

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView

fun BaseViewHolder.setImage(@IdRes viewId: Int, url: Any?): BaseViewHolder {
    if (url is String) {
        var url = url
        if (url.startsWith("/")){
            url = "file://$url"
        }
        getView<SimpleDraweeView>(viewId).setImageURI(url)
    }
    // An Int is used as a drawable resource id; any other type, including null, leaves the view
    // unchanged.
    if (url is Int) {
        getView<SimpleDraweeView>(viewId).setActualImageResource(url)
    }
    return this
}

fun BaseViewHolder.setImageUrl(@IdRes viewId: Int, url: String?): BaseViewHolder {
    val imageView = getView<ImageView>(viewId)
    // A null url is passed on as an empty string.
    imageView.loadImage(url ?: "")
    return this
}

fun BaseViewHolder.setImageUrlWithPlaceholder(
    @IdRes viewId: Int,
    url: String?,
    @DrawableRes placeholderResId: Int
): BaseViewHolder {
    val imageView = getView<ImageView>(viewId)
    imageView.loadImageWithPlaceholder(url ?: "", placeholderResId)
    return this
}


fun BaseViewHolder.setSelected2(
    @IdRes viewId: Int,
    select: Boolean
): BaseViewHolder {
    getView<View>(viewId).isSelected = select
    return this
}
