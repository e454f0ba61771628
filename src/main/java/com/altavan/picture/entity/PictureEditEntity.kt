/*
 * Carries all editing settings for one picture: an optional crop result, an optional filter name,
 * six 0–100 adjustment levels defaulting to 50, and the path of the edited output. It implements
 * Parcelable through @Parcelize and also Serializable, so it can travel between Android components
 * or be serialized. applyPalette writes the six levels from a PaletteData, the reverse direction
 * of PaletteData.copyFromEntity. Equality and hashing take in all nine fields, null-safely for the
 * nullable ones.
 */
package com.altavan.picture.entity

import android.os.Parcelable

import java.io.Serializable

import kotlinx.parcelize.Parcelize

/**
 * 图片参数数据
 *
 **/
@Parcelize
class PictureEditEntity(
    /**
     * 裁切参数
     */
    var cutImage: CutResultData? = null,
    /**
     * 滤镜名称
     */
    var filterName: String? = null,
    /**
     * 亮度
     */
    var brightness: Int = 50,
    /**
     * 对比度
     */
    var contrast: Int = 50,
    /**
     * 饱和度
     */
    var saturation: Int = 50,
    /**
     * 锐度
     */
    var sharpness: Int = 50,
    /**
     * 白平衡
     */
    var temperature: Int = 50,
    /**
     * 暗角
     */
    var vignette: Int = 50,
    /**
     * 编辑后的图片路径
     */
    var editPath: String? = null
) : Parcelable, Serializable {
    /**
     * 根据调色板调整参数
     * @param palette 调色板数据
     */
    fun applyPalette(palette: PaletteData?) {
        // A null palette leaves every level as it was rather than resetting to the defaults.
        palette?.let {
            brightness = it.brightness
            contrast = it.contrast
            sharpness = it.sharpness
            saturation = it.saturation
            temperature = it.temperature
            vignette = it.vignette
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PictureEditEntity) return false

        // The crop comparison relies on CutResultData's own equals.
        if (cutImage != other.cutImage) return false
        if (filterName != other.filterName) return false
        if (brightness != other.brightness) return false
        if (contrast != other.contrast) return false
        if (saturation != other.saturation) return false
        if (sharpness != other.sharpness) return false
        if (temperature != other.temperature) return false
        if (vignette != other.vignette) return false
        if (editPath != other.editPath) return false

        return true
    }

    override fun hashCode(): Int {
        // Null references hash as 0, matching the null-tolerant comparisons in equals, so equal
        // entities always produce equal hashes.
        var result = cutImage?.hashCode() ?: 0
        result = 31 * result + (filterName?.hashCode() ?: 0)
        result = 31 * result + brightness
        result = 31 * result + contrast
        result = 31 * result + saturation
        result = 31 * result + sharpness
        result = 31 * result + temperature
        result = 31 * result + vignette
        result = 31 * result + (editPath?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PictureEditEntity(cutImage=$cutImage, filterName=$filterName, brightness=$brightness, contrast=$contrast, saturation=$saturation, sharpness=$sharpness, temperature=$temperature, vignette=$vignette, editPath=$editPath)"
    }
}
