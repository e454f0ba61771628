/*
 * Sets a ConstraintLayout child's dimensionRatio from width and height strings, clamped between
 * ratioW:ratioH and its inverse.
 */
package com.altavan.community.utils

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout

fun View.setRatio(
    srcWidth: String?, srcHeight: String?,
    ratioW: Float = 3F, ratioH: Float = 4F
) {
    val para = this.layoutParams as ViewGroup.LayoutParams
    if (para !is ConstraintLayout.LayoutParams) {
        throw ClassCastException("view Parent is not ConstraintLayout")
    }
    // A null side falls back to its default, and zero over zero gives NaN.
    var ratio = (srcWidth?.toFloat() ?: ratioW) / (srcHeight?.toFloat() ?: ratioH)
    ratio = if (ratio.isNaN()) 0.75F else ratio

    para.dimensionRatio = when {
        // With the defaults, a ratio of 0.5 becomes "3.0:4.0" and a ratio of 2.0 becomes
        // "4.0:3.0".
        ratio < (ratioW / ratioH) -> "${ratioW}:${ratioH}"
        ratio > (ratioH / ratioW) -> "${ratioH}:${ratioW}"
        else -> "${srcWidth?.toFloat() ?: ratioW}:${srcHeight?.toFloat() ?: ratioH}"
    }

    this.layoutParams = para
}
