/*
 * Loads url into this ImageView through GlideEngine, passing the load_bg drawable along.
 */
package com.altavan.mall.util.ext

import android.widget.ImageView
import com.altavan.commlib.R
import com.altavan.picture.glide.GlideEngine

fun ImageView.loadImage(url: String) {
    GlideEngine.loadImage(context, url, this, R.drawable.load_bg)
}
