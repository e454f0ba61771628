/*
 * Checks a time-sync reply: value 0 returns true, otherwise an ApiException with code -1 is thrown
 * and the device value is appended to its message.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.rp.rptool.model.IOCtrlReturnMsg
import com.rp.rptool.util.V3RPIOCtrlDefs
import com.altavan.commlib.exception.ApiException

private object SyncTimeResultMapper : (IOCtrlReturnMsg) -> Boolean {
    override fun invoke(ioCtrlReturnMsg: IOCtrlReturnMsg): Boolean {
        val resp = V3RPIOCtrlDefs.AW_cdr_cmd_resp(ioCtrlReturnMsg.data)
        return if (resp.value == 0) {
            true
        } else {
            throw ApiException(-1, "时间同步失败 " + resp.value)
        }
    }
}
