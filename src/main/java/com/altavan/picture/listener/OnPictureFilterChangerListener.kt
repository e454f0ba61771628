/*
 * Declares callbacks for applying a WebFilterInfo or a nullable PaletteData, and for reading the
 * current LocalMedia, which may be null.
 */
package com.altavan.picture.listener

import com.altavan.picture.entity.LocalMedia
import com.altavan.picture.entity.PaletteData
import com.dalrivio.camera.model.WebFilterInfo

interface OnPictureFilterChangerListener {

    fun applyFilter(webFilterInfo: WebFilterInfo, isDefault: Boolean)

    fun applyPaletteData(data: PaletteData?, isSetBmp: Boolean)

    val currentMedia: LocalMedia?
}
