/*
 * Treats any reply to a setting change as success without reading its data.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.rp.rptool.model.IOCtrlReturnMsg

private object SetSettingResultMapper : (IOCtrlReturnMsg) -> Boolean {
    override fun invoke(ioCtrlReturnMsg: IOCtrlReturnMsg): Boolean {
        return true
    }
}
