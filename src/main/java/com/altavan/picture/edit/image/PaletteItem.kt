/*
 * Lists the six image-toning adjustments, each pairing a private numeric id from 0 to 5 with the
 * string and drawable resources that label it.
 */
package com.altavan.picture.edit.image

import com.altavan.picture.R

sealed class PaletteItem(private val id: Int, val textRes: Int, val imageRes: Int) {
    class BRIGHTNESS : PaletteItem(0, R.string.picture_s_6, R.drawable.selector_toning_brightness)
    class CONTRAST : PaletteItem(1, R.string.picture_s_7, R.drawable.selector_toning_contrast)
    class SATURATION : PaletteItem(2, R.string.picture_s_8, R.drawable.selector_toning_saturation)
    class SHARPEN : PaletteItem(3, R.string.picture_s_9, R.drawable.selector_toning_sharpen)
    class TEMPERATURE : PaletteItem(4, R.string.picture_s_10, R.drawable.selector_toning_white)
    class VIGNETTE : PaletteItem(5, R.string.picture_s_11, R.drawable.selector_toning_vignette)
}
