/*
 * Accepts each Float progress value FirmwareUpload's transfer passes in and discards it.
 */
package com.altavan.sportdv.net.protocol.amba

object FirmwareProgressIgnore : (Float) -> Unit {
    override fun invoke(t: Float) {

    }
}
