/*
 * Extension functions that load a network image into an ImageView through GlideEngine, using
 * either the load_bg placeholder or a drawable the caller passes in.
 */
package com.altavan.community.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.altavan.community.R
import com.altavan.picture.glide.GlideEngine

/**
 * 加载网络图片
 */
fun ImageView.loadImage(url: String) {
    GlideEngine.load(context, url, this, R.drawable.load_bg)
}
/**
 * 加载网络图片
 * @param url 资源地址
 * @param placeholderDrawable 占位图
 */
fun ImageView.loadImageWithPlaceholder(url: String, @DrawableRes placeholderDrawable:Int) {
    GlideEngine.load(context, url, this, placeholderDrawable)
}
