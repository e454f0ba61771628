/*
 * Returns true for any Boolean input, including false, so this step always succeeds.
 */
package com.altavan.sportdv.net.protocol.mstart

internal object  Ek7000ProSetWorkModeSuccess5 : (Boolean) -> Boolean {
    override fun invoke(it: Boolean): Boolean {
        return true
    }
}
