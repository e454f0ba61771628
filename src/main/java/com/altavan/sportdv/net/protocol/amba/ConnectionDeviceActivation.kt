/*
 * Ignores the incoming RepAmbaMsg and returns the activation-check observable that
 * AmbaProtocol.checkActivationOf builds for the wrapped protocol.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.amba.rep.RepAmbaMsg
import io.reactivex.ObservableSource

internal class ConnectionDeviceActivation(private val protocol: AmbaProtocol) : (RepAmbaMsg) -> ObservableSource<Boolean> {
    override fun invoke(p1: RepAmbaMsg): ObservableSource<Boolean> {
        return AmbaProtocol.checkActivationOf(protocol)
    }
}
