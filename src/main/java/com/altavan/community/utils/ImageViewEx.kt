/*
 * Extension functions that load an image URL into an ImageView through the shared GlideEngine,
 * using either a default or a caller-given placeholder.
 */
package com.altavan.community.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.altavan.commlib.R
import com.altavan.picture.glide.GlideEngine

fun ImageView.loadImage(url: String) {
    GlideEngine.instance.loadImage(context, url, this, R.drawable.load_bg)
}

fun ImageView.loadImageWithPlaceholder(url: String, @DrawableRes placeholder: Int) {
    GlideEngine.instance.loadImage(context, url, this, placeholder)
}
