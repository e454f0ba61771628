/*
 * Ignores the prior reply and sends command 1006 with argument "0", returning the protocol's
 * command stream as is.
 */
package com.altavan.sportdv.net.protocol.amba

import io.reactivex.ObservableSource

/**
 * 发送参数为 "0" 的 1006 指令。
 */
internal class WorkMode1006ZeroCommand(
    private val protocol: AmbaProtocol
) : (String) -> ObservableSource<out String> {

    override fun invoke(resp: String): ObservableSource<out String> {
        return protocol.cmdTools.sendCmd(1006, "0")
    }
}
