package com.altavan.sportdv.bean.device

/**
 * One work mode of an EK7000 Pro (Mstar) camera, read from the "mode" elements of its mode list:
 * the attributes, and the first child element as [subMode].
 */
class Ek7000ProMstartMode {
    var strid: String? = null
    var icon: String? = null
    var command: String? = null
    var target: String? = null
    var type: String? = null
    var value: String? = null
    lateinit var subMode: Ek7000ProMstartSubMode

    /** The sub mode of a mode: its target, value, and the menu it opens. */
    class Ek7000ProMstartSubMode(
        val target: String?,
        val value: String?,
        val menuCfg: String?,
        val menuTarget: String?
    )
}
