/*
 * Combines a black and a white vignette, both centered at (0.5, 0.5) with end 1.0, into one filter
 * group driven by a single 0–2 value.
 */
package com.altavan.picture.helper

import android.graphics.PointF

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * 暗角滤镜组 由黑色暗角和白色暗角组合而成
 */
class GPUImageVignetteGroupFilter : GPUImageFilterGroup() {
    private val darkVignette = GPUImageVignetteFilter(
        PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 1.0f, 1.0f
    )
    private val lightVignette = GPUImageVignetteFilter(
        PointF(0.5f, 0.5f), floatArrayOf(1.0f, 1.0f, 1.0f), 1.0f, 1.0f
    )

    init {
        // 将滤镜添加至过滤组中
        addFilter(darkVignette)
        addFilter(lightVignette)
    }

    fun setVignetteStart(vignetteStart: Float) {
        // Below 1 only the dark vignette's start follows the value; above 1 the light vignette's
        // start becomes 2 minus the value; at exactly 1 both starts are 1. E.g. 1.5 gives a light
        // start of 0.5 with dark at 1, and 0.3 gives a dark start of 0.3 with light at 1.
        when {
            vignetteStart > 1.0f -> {
                darkVignette.setVignetteStart(1f)
                lightVignette.setVignetteStart(2f - vignetteStart)
            }

            vignetteStart < 1.0f -> {
                lightVignette.setVignetteStart(1f)
                darkVignette.setVignetteStart(vignetteStart)
            }

            else -> {
                lightVignette.setVignetteStart(1f)
                darkVignette.setVignetteStart(1f)
            }
        }
    }
}
