/*
 * Ignores the prior reply and sends command 1003 with argument "1", returning the protocol's
 * command stream as is.
 */
package com.altavan.sportdv.net.protocol.amba

import io.reactivex.ObservableSource

/**
 * 发送参数为 "1" 的 1003 指令。
 */
internal class WorkMode1003OneCommand(
    private val protocol: AmbaProtocol
) : (String) -> ObservableSource<out String> {

    override fun invoke(resp: String): ObservableSource<out String> {
        return protocol.cmdTools.sendCmd(1003, "1")
    }
}
