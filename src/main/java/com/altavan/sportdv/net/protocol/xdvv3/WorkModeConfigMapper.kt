/*
 * Builds the WorkModeConfig for a work mode from a map of raw setting values, reading the one
 * setting each mode needs through the protocol's ids and converter.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import com.altavan.sportdv.bean.device.WorkMode
import com.altavan.sportdv.bean.device.workmode.CountDownConfig
import com.altavan.sportdv.bean.device.workmode.IntervalConfig
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig

private class WorkModeConfigMapper(
    private val mode: WorkMode?,
    private val protocol: Ek7000V3Protocol
) : (HashMap<String, Int>) -> WorkModeConfig {

    override fun invoke(settingValueMap: HashMap<String, Int>): WorkModeConfig {
        // A null mode, or any mode other than delay photo and time-lapse photo, falls through to
        // the else branch and gets a default config.
        return when (mode) {
            WorkMode.DELAY_PHOTO -> {
                val value = settingValueMap[protocol.timeTakePhotosId]
                // The map lookup gives null when the id is missing, and the as Int cast throws if
                // the converted value is not an Int.
                val seconds = protocol.convertParamValue(protocol.timeTakePhotosId, value) as Int
                CountDownConfig(true, seconds)
            }
            WorkMode.TIME_LAPSE_PHOTO -> {
                val value = settingValueMap[protocol.autoTakePhotosId]
                val seconds = protocol.convertParamValue(protocol.autoTakePhotosId, value) as Int
                // The converted seconds go in as the third argument, with Int.MAX_VALUE as the
                // second.
                IntervalConfig(true, Int.MAX_VALUE, seconds)
            }
            else -> WorkModeConfig()
        }
    }
}
