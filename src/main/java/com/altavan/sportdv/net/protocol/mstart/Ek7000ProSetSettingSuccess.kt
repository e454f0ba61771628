/*
 * Treats any response string from a setting change as success by returning true.
 */
package com.altavan.sportdv.net.protocol.mstart

internal object  Ek7000ProSetSettingSuccess : (String)  -> Boolean {
    override fun invoke(it: String): Boolean {
        return true
    }
}
