/*
 * Reports that the time sync succeeded for any response string by always returning true.
 */
package com.altavan.sportdv.net.protocol.mstart

internal object  Ek7000ProSyncTimeSuccess : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return true
    }
}
