/*
 * Ignores the reply and returns the live RTSP URL passed through DeviceHost.url.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.net.protocol.DeviceHost

internal object LiveUrlProvider : (String) -> String {
    override fun invoke(reply: String): String {
        return DeviceHost.url("rtsp://192.168.42.1/live")
    }
}
