/*
 * Maps any reply string to true, discarding the reply content.
 */
package com.altavan.sportdv.net.protocol.amba

internal object ConnectionDeviceTrue : (String) -> Boolean {
    override fun invoke(reply: String): Boolean {
        return true
    }
}
