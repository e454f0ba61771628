/*
 * Maps any reply string to true, ignoring its content entirely.
 */
package com.altavan.sportdv.net.protocol.amba

internal object ActivationAlwaysTrue : (String) -> Boolean {
    override fun invoke(reply: String): Boolean = true
}
