/*
 * Maps any reply string to true without reading it.
 */
package com.altavan.sportdv.net.protocol.amba

object FirmwareUpdateAck : (String) -> Boolean {
    override fun invoke(t: String): Boolean {
        return true
    }
}
