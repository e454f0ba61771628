/*
 * Ignores its Boolean input and returns the observable from the protocol's cmdTools.sendCmd, which
 * carries the command number, the address and the mode string.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.utils.WifiUtils
import io.reactivex.ObservableSource

/**
 * 通过 261 命令把本机 IP 和 "TCP" 发给设备
 */
internal class ConnectionDeviceSocketStarter(private val protocol: AmbaProtocol) : (Boolean) -> ObservableSource<String> {
    override fun invoke(p1: Boolean): ObservableSource<String> {
        val cmdField = protocol.cmdTools
        // The address is read through protocol.appContext, so that context must be usable when
        // invoke runs.
        val ipAddr = WifiUtils.getIpAddressFormatted(protocol.appContext)
        val mMsgEvent = "TCP"
        return cmdField.sendCmd(261, ipAddr, mMsgEvent)
    }
}
