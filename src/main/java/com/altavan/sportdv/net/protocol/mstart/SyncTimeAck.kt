/*
 * Accepts any response string, always returning true without inspecting it.
 */
package com.altavan.sportdv.net.protocol.mstart

internal object SyncTimeAck : (String) -> Boolean {
    override fun invoke(response: String): Boolean = true
}
