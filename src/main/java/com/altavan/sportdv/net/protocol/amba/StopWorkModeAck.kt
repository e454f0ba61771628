/*
 * Accepts a reply of any type and always returns true.
 */
package com.altavan.sportdv.net.protocol.amba

object StopWorkModeAck : (Any) -> Boolean {
    override fun invoke(t: Any): Boolean {
        return true
    }
}
