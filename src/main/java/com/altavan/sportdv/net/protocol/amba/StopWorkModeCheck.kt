/*
 * Reads work_state from a JSON status reply and sends command 2002 only when it equals "record".
 * Otherwise it emits a single false without contacting the device.
 */
package com.altavan.sportdv.net.protocol.amba

import io.reactivex.Observable
import io.reactivex.ObservableSource
import org.json.JSONObject

object StopWorkModeCheck : (String) -> ObservableSource<*> {
    override fun invoke(t: String): ObservableSource<*> {
        val json = JSONObject(t)
        val state = json.optString("work_state")
        return if("record" == state) {
            AmbaCmdSocketClient.sendCommand(2002)
        } else {
            Observable.just(false)
        }
    }
}
