/*
 * Ignores the device reply entirely and returns the MediaBean it was built with, so a delete chain
 * ends by emitting that same bean.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.rp.rptool.model.IOCtrlReturnMsg
import com.altavan.sportdv.db.entity.MediaBean

private class DeleteMediaFileMapper(
    private val bean: MediaBean
) : (IOCtrlReturnMsg) -> MediaBean {

    override fun invoke(ioCtrlReturnMsg: IOCtrlReturnMsg): MediaBean {
        return bean
    }
}
