package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.workmode.CountDownConfig
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig

/**
 * Turns a setting value such as "10S" into a count-down config.
 */
internal object Ek7000ProWorkModeConfigMapper : (Setting) -> WorkModeConfig {
    override fun invoke(it: Setting): WorkModeConfig {
        // Example: "10S" becomes 10. Any other non-digit text left after removing "S" makes toInt
        // throw NumberFormatException.
        return CountDownConfig(true, it.params.validValue.toString().replace("S", "").toInt()).apply {
            initDelayTime = 0 ;
        }
    }
}
