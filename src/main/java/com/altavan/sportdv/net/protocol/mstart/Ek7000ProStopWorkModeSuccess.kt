/*
 * Reports that the work mode stopped for any response string by always returning true.
 */
package com.altavan.sportdv.net.protocol.mstart

internal object  Ek7000ProStopWorkModeSuccess : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return true
    }
}
