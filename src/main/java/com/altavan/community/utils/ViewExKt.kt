/*
 * Sets a ConstraintLayout child's dimensionRatio from a source width and height, clamped between
 * the given ratio and its inverse (3:4 and 4:3 by default). A null size falls back to the matching
 * default side.
 */
package com.altavan.community.utils

import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View
import android.view.ViewGroup

fun View.setViewAspectRatio(
    srcWidth: String?,
    srcHeight: String?,
    ratioW: Float = 3f,
    ratioH: Float = 4f
) {
    // A null layoutParams fails this cast. Any parent other than ConstraintLayout hits the
    // explicit ClassCastException below.
    val lp = layoutParams as ViewGroup.LayoutParams
    if (lp !is ConstraintLayout.LayoutParams) {
        throw ClassCastException("view Parent is not ConstraintLayout")
    }
    // Non-numeric strings throw NumberFormatException here, and a 0 by 0 size gives NaN.
    var ratio = (srcWidth?.toFloat() ?: ratioW) / (srcHeight?.toFloat() ?: ratioH)
    if (ratio.isNaN()) {
        // 尺寸异常的视频，统一当成1080 * 1440的尺寸
        ratio = 0.75f
    }
    val maxRatio = ratioW / ratioH
    val minRatio = ratioH / ratioW
    // With the defaults, maxRatio is 0.75 and minRatio is 1.33. 600x1000 (0.6) gives "3.0:4.0",
    // and 2000x1000 (2.0) gives "4.0:3.0". A zero height (infinity) also gives "4.0:3.0".
    // 1080x1080 passes through as "1080.0:1080.0".
    lp.dimensionRatio = when {
        ratio < maxRatio -> { "$ratioW:$ratioH" }
        ratio > minRatio -> { "$ratioH:$ratioW" }
        else -> {
            // 修改高宽固定比率
            val width = srcWidth?.toFloat() ?: ratioW
            val height = srcHeight?.toFloat() ?: ratioH
            "$width:$height"
        }
    }
    // Reassigning layoutParams requests a new layout, so the changed ratio takes effect.
    layoutParams = lp
}
