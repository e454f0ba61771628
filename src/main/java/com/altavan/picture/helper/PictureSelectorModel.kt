/*
 * Holds one process-wide picker config shared through the companion object.
 */
package com.altavan.picture.helper

class PictureSelectorModel() {

    companion object {
        var config: PictureSelectionConfig? = null
        /**
         * When config is null this builds a new default instance on every read without storing it,
         * so changes made to that instance are not kept.
         */
        val configOrDefault: PictureSelectionConfig get() = config ?: PictureSelectionConfig()
    }
}
