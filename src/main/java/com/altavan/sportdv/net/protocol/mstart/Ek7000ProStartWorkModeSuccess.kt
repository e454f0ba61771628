/*
 * Reports that the work mode started for any response string by always returning true.
 */
package com.altavan.sportdv.net.protocol.mstart

internal object  Ek7000ProStartWorkModeSuccess : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return true
    }
}
