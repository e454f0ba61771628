/*
 * Ignores the device's string reply and returns the MediaBean given at construction, letting a
 * delete call pass its target bean downstream.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.db.entity.MediaBean

class DeleteMediaFileListMapper(
    private val bean: MediaBean
) : (String) -> MediaBean {

    override fun invoke(it: String): MediaBean {
        return bean
    }
}
