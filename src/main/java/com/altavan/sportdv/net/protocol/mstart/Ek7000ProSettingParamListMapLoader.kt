/*
 * Supplies a new, empty mutable map on each call, with no parameter lists preset.
 */
package com.altavan.sportdv.net.protocol.mstart

internal object  Ek7000ProSettingParamListMapLoader : () -> HashMap<String, List<String>> {
    override fun invoke(): HashMap<String, List<String>> = HashMap()
}
