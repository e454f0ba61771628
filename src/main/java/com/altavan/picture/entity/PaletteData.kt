/*
 * Holds six image-adjustment levels on a 0–100 percent scale, each defaulting to the midpoint 50,
 * plus helpers that map a percentage onto a filter's own numeric range. The levels can be filled
 * from a PictureEditEntity through copyFromEntity. Equality and hashing cover all six fields, so
 * two palettes compare by value.
 */
package com.altavan.picture.entity

/**
 * 调色板数据
 *
 **/
class PaletteData(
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
    var vignette: Int = 50
) {

    /**
     * 根据实体类拷贝数据
     */
    fun copyFromEntity(entity: PictureEditEntity) {
        // Only the six levels are copied; the entity's crop, filter name and edit path have no
        // counterpart here.
        brightness = entity.brightness
        contrast = entity.contrast
        saturation = entity.saturation
        sharpness = entity.sharpness
        temperature = entity.temperature
        vignette = entity.vignette
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaletteData) return false

        if (brightness != other.brightness) return false
        if (contrast != other.contrast) return false
        if (saturation != other.saturation) return false
        if (sharpness != other.sharpness) return false
        if (temperature != other.temperature) return false
        if (vignette != other.vignette) return false

        return true
    }

    override fun hashCode(): Int {
        var result = brightness
        result = 31 * result + contrast
        result = 31 * result + saturation
        result = 31 * result + sharpness
        result = 31 * result + temperature
        result = 31 * result + vignette
        return result
    }

    override fun toString(): String {
        return "PaletteData(brightness=$brightness, contrast=$contrast, saturation=$saturation, sharpness=$sharpness, temperature=$temperature, vignette=$vignette)"
    }

    companion object {
        /**
         * 根据百分比获取中间范围内的值
         */
        fun lerp(percentage: Int, start: Float, end: Float): Float {
            // Linear mapping where 0 gives start and 100 gives end; e.g. 25 between 0 and 2 gives
            // 0 + 2 * 25 / 100 = 0.5. Percentages outside 0–100 extend past either end.
            return (start + (end - start) * percentage / 100.0f)
        }

        /**
         * 根据百分比获取 -1 ~ 1 范围内的值
         */
        fun percentToSigned(percentage: Int, max: Int): Float {
            // Maps 0..max onto -1..1; with max 100, 0 gives -1, 50 gives 50 * 2 / 100 - 1 = 0, and
            // 100 gives 1.
            return percentage * 2.0f / max - 1
        }
    }
}
