/*
 * Chains brightness, contrast, saturation, sharpen, white balance and a two-part vignette filter
 * into one GPUImage filter group, followed by a swappable current filter at the end. Percent
 * levels from a PictureEditEntity or PaletteData are mapped through PaletteData's helpers onto
 * each filter's own range and pushed into the filters. The updated flag turns true once any
 * applyPalette or replaceFilter call passes update = true, and nothing here clears it, so callers
 * can ask through isUpdated whether a change has been made.
 */
package com.altavan.picture.helper

import com.altavan.commlib.LogUtil
import com.altavan.picture.entity.PaletteData
import com.altavan.picture.entity.PictureEditEntity

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

/**
 * 调色板滤镜 整合了亮度、对比度、饱和度、锐度、白平衡、暗角滤镜，可以通过不同的数值设置来调节滤镜的参数
 *
 **/
class GPUImagePaletteFilter : GPUImageFilterGroup() {

    /**
     * 亮度 范围-1 ~ 1 数值越高亮度越高
     */
    private val brightnessFilter = GPUImageBrightnessFilter()

    /**
     * 对比度 默认为1 范围 0.0 ~ 2.0 数值越高对比度越高
     */
    private val contrastFilter = GPUImageContrastFilter(1f)

    /**
     * 饱和度 范围 0.0 ~ 2.0 数值越高饱和度越高
     */
    private val saturationFilter = GPUImageSaturationFilter()

    /**
     * 锐度 范围 -4.0 ~ 4.0 数值越高锐度越高
     */
    private val sharpenFilter = GPUImageSharpenFilter()

    /**
     * 白平衡 范围 2000 ~ 8000
     */
    private val whiteBalanceFilter = GPUImageWhiteBalanceFilter()

    /**
     * 暗角 范围 0.0 ~ 2.0
     */
    private val vignetteFilter = GPUImageVignetteGroupFilter()

    /**
     * Sticky flag: set only through the update argument and never reset within this class.
     */
    private var updated = false

    /**
     * 当前滤镜
     */
    var currentFilter: GPUImageFilter = GPUImageFilter()
        private set

    init {
        // 将滤镜添加至过滤组中
        addFilter(brightnessFilter)
        addFilter(contrastFilter)
        addFilter(saturationFilter)
        addFilter(sharpenFilter)
        addFilter(whiteBalanceFilter)
        addFilter(vignetteFilter)
        // Added last so the swappable filter runs after the palette adjustments; replaceFilter
        // keeps it at the end by re-adding the new one after removing the old.
        addFilter(currentFilter)
    }

    fun isUpdated(): Boolean = updated

    /**
     * A null entity becomes a null palette, which applyPalette treats as all defaults; passing
     * false means that loading saved settings never marks the filter as updated.
     */
    fun applyEntity(picEditInfo: PictureEditEntity?) {
        val palette = picEditInfo?.let {
            PaletteData().apply {
                brightness = picEditInfo.brightness
                contrast = picEditInfo.contrast
                saturation = picEditInfo.saturation
                sharpness = picEditInfo.sharpness
                temperature = picEditInfo.temperature
                vignette = picEditInfo.vignette
            }
        }
        applyPalette(palette, false)
    }

    fun applyPalette(palette: PaletteData?, update: Boolean) {
        // Null falls back to all levels at 50, which map to brightness 0, contrast 1, saturation
        // 1, sharpness 0, temperature 5000 and vignette 1.
        val current = palette ?: PaletteData()
        // 将0~100的百分比转换为GPUImage使用的具体数值
        val brightness = PaletteData.percentToSigned(current.brightness, 100) // -1~1
        val contrast = PaletteData.lerp(current.contrast, 0.0f, 2.0f) // 0~2
        val saturation = PaletteData.lerp(current.saturation, 0.0f, 2.0f) // 0~2
        val sharpness = PaletteData.lerp(current.sharpness, -4.0f, 4.0f) // -4~4
        val temperature = PaletteData.lerp(current.temperature, 2000.0f, 8000.0f) // 2000~8000
        val vignette = PaletteData.lerp(current.vignette, 0.0f, 2.0f) // 0~2
        LogUtil.logVerbose("亮度：${brightness}   对比度：${contrast}   饱和度：${saturation}   锐度：${sharpness}   白平衡：${temperature}   暗角：${vignette}")
        brightnessFilter.setBrightness(brightness)
        contrastFilter.setContrast(contrast)
        saturationFilter.setSaturation(saturation)
        sharpenFilter.setSharpness(sharpness)
        whiteBalanceFilter.setTemperature(temperature)
        // The vignette group splits this 0–2 value around 1 into its dark and light parts.
        vignetteFilter.setVignetteStart(vignette)

        // Only ever switches the flag on, so a later call with update = false cannot undo an
        // earlier change.
        if (!updated) updated = update
    }

    fun replaceFilter(filter: GPUImageFilter, update: Boolean) {
        // The old current filter is removed from the group's list before the new one is appended,
        // so just one swappable filter sits at the end of the chain.
        filters.remove(currentFilter)
        currentFilter = filter
        addFilter(filter)
        // Rebuilds the group's flattened filter list so the swap is reflected in rendering.
        updateMergedFilters()

        if (!updated) updated = update
    }
}
