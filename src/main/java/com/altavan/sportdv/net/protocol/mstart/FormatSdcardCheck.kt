/*
 * Treats any string reply to a format request as success by returning true unconditionally.
 */
package com.altavan.sportdv.net.protocol.mstart

object FormatSdcardCheck : (String) -> Boolean {

    override fun invoke(it: String): Boolean {
        return true
    }
}
