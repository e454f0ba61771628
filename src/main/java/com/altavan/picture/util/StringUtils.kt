package com.altavan.picture.util

/**
 * Names of the files the picker writes.
 */
object StringUtils {
    /**
     * A file name (no extension) that stays the same for the same source and size, so a copy made
     * once is found again: "IMG_" + the source's hash + "_" + width + "x" + height.
     */
    @JvmStatic
    fun createFileName(source: String?, width: Int, height: Int): String =
        "IMG_" + Integer.toHexString((source ?: "").hashCode()) + "_" + width + "x" + height
}
