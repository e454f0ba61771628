/*
 * Turns every reset reply into an error: value 0 throws ApiException 2013, whose message says a
 * factory reset requires disconnecting, and any other value throws code -1 with the value
 * appended.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.rp.rptool.model.IOCtrlReturnMsg
import com.rp.rptool.util.V3RPIOCtrlDefs
import com.altavan.commlib.exception.ApiException

private object ResetDeviceResultMapper : (IOCtrlReturnMsg) -> Boolean {
    override fun invoke(ioCtrlReturnMsg: IOCtrlReturnMsg): Boolean {
        val resp = V3RPIOCtrlDefs.AW_cdr_cmd_resp(ioCtrlReturnMsg.data)
        return if (resp.value == 0) {
            throw ApiException(2013, "恢复出厂设置需要断开连接")
        } else {
            throw ApiException(-1, "重置设置失败失败 " + resp.value)
        }
    }
}
