/*
 * Sends the prepared control message to the device with a command code chosen by the work mode:
 * video modes use 41019, all other modes use 41017, and the reply stream is returned for chaining.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.rp.rptool.model.IOCtrlMessage
import com.rp.rptool.model.IOCtrlReturnMsg
import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.ObservableSource

private class StartWorkModeRequestMapper (private val mode: WorkMode, private val protocol: Ek7000V3Protocol) : (IOCtrlMessage) -> ObservableSource<out IOCtrlReturnMsg> {
    override fun invoke(ioCtrlMessage: IOCtrlMessage): ObservableSource<out IOCtrlReturnMsg> {
        return if (mode.isVideo) {
            protocol.rxMsg.sendIOCtrlMsgToDevs(ioCtrlMessage, 41019)
        } else {// 拍照
            protocol.rxMsg.sendIOCtrlMsgToDevs(ioCtrlMessage, 41017)
        }
    }

}
