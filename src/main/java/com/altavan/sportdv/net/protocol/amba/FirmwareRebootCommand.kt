/*
 * Sends command 8 with a firmware path on the device card and ignores its own Boolean input.
 */
package com.altavan.sportdv.net.protocol.amba

import io.reactivex.ObservableSource

object FirmwareRebootCommand : (Boolean) -> ObservableSource<Boolean> {
    override fun invoke(t: Boolean): ObservableSource<Boolean> {
        // FirmwareUpdateAck turns whatever reply arrives into true.
        return AmbaCmdSocketClient.sendCommand(8, "/tmp/SD0/AmbaSysFW.bin")
                .map(FirmwareUpdateAck)
    }
}
