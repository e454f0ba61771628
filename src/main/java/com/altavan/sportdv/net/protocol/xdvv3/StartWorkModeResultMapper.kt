/*
 * Checks a start-mode reply: response value 0 returns true, and any other value throws
 * ApiException with that same value as its code, unlike the -1 used for format and time-sync
 * failures.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.rp.rptool.model.IOCtrlReturnMsg
import com.rp.rptool.util.V3RPIOCtrlDefs
import com.altavan.commlib.exception.ApiException

private object StartWorkModeResultMapper : (IOCtrlReturnMsg) -> Boolean {
    override fun invoke(ioCtrlReturnMsg: IOCtrlReturnMsg): Boolean {
        val psdr_cmd_resp = V3RPIOCtrlDefs.AW_cdr_cmd_resp(ioCtrlReturnMsg.data)
        return if (psdr_cmd_resp.value == 0) {
            true
        } else {
            throw ApiException(psdr_cmd_resp.value, "模式启动失败 value " + psdr_cmd_resp.value)
        }
    }
}
