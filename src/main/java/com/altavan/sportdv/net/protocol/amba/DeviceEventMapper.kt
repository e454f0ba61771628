/*
 * Parses a device notification into at most one DeviceEvent, chosen by msg_id and, for msg_id
 * 4016, by the param text.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.event.DeviceEvent
import io.reactivex.Observable
import io.reactivex.ObservableSource
import org.json.JSONObject

/**
 * 把设备上报的事件报文映射成业务事件。
 */
internal object DeviceEventMapper : (String) -> ObservableSource<out DeviceEvent> {

    override fun invoke(resp: String): ObservableSource<out DeviceEvent> {
        // Parsing happens before the Observable is created, so malformed JSON throws from invoke
        // itself rather than reaching subscribers as onError.
        val json = JSONObject(resp)
        // onComplete is never called, so at most one item is emitted; messages that match no
        // branch emit nothing.
        return Observable.create { emitter ->
            when (json.optInt("msg_id")) {
                // optInt gives 0 when msg_id is absent, and 0 matches no branch.
                7, 10011, 0x301 -> emitter.onNext(DeviceEvent(2004))
                4016 -> when (json.optString("param")) {
                    "card_low_speed" -> emitter.onNext(DeviceEvent(2014))
                    "card_exception" -> emitter.onNext(DeviceEvent(2017))
                    "card_no_space", "record_stop" -> emitter.onNext(DeviceEvent(2002))
                    "no_card" -> emitter.onNext(DeviceEvent(2011))
                    "card_pass" -> emitter.onNext(DeviceEvent(2015))
                    "power_not_charged", "power_charging" -> emitter.onNext(DeviceEvent(3001))
                }
            }
        }
    }
}
