/*
 * Ignores its Boolean input, true or false, and returns the observable that protocol.setWorkMode
 * builds for WorkMode.NORMAL_VIDEO.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.ObservableSource

internal class NormalVideoModeSetter(
        private val protocol: AmbaProtocol
) : (Boolean) -> ObservableSource<Boolean> {
    override fun invoke(p1: Boolean): ObservableSource<Boolean> {
        return protocol.setWorkMode(WorkMode.NORMAL_VIDEO)
    }
}
