/*
 * Treats any reply to a start command as success by returning true.
 */
package com.altavan.sportdv.net.protocol.amba

object StartWorkModeAck : (String) -> Boolean {
    override fun invoke(t: String): Boolean {
        return true
    }
}
