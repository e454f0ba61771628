/*
 * Decodes the device reply to a format-card command: a response value of 0 yields true, and any
 * other value throws ApiException with code -1 and that value in its message.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.rp.rptool.model.IOCtrlReturnMsg
import com.rp.rptool.util.V3RPIOCtrlDefs
import com.altavan.commlib.exception.ApiException

private object FormatSdcardResultMapper : (IOCtrlReturnMsg) -> Boolean {
    override fun invoke(ioCtrlReturnMsg: IOCtrlReturnMsg): Boolean {
        val resp = V3RPIOCtrlDefs.AW_cdr_cmd_resp(ioCtrlReturnMsg.data)
        return if (resp.value == 0) {
            true
        } else {
            throw ApiException(-1, "格式化卡失败 " + resp.value)
        }
    }
}
