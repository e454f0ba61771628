/*
 * Maps any event string to true, regardless of its content.
 */
package com.altavan.sportdv.net.protocol.amba

internal object FormatSdcardTrue : (String) -> Boolean {
    override fun invoke(event: String): Boolean {
        return true
    }
}
