/*
 * Discards the Boolean it receives and delegates to protocol.setWorkMode with NORMAL_VIDEO,
 * returning that observable unchanged.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.ObservableSource

internal class NormalVideoModeSetterRetry(private val protocol: AmbaProtocol) : (Boolean) -> ObservableSource<Boolean> {
    override fun invoke(p1: Boolean): ObservableSource<Boolean> {
        return protocol.setWorkMode(WorkMode.NORMAL_VIDEO)
    }
}
