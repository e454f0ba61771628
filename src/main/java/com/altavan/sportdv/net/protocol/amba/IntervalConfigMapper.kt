/*
 * Converts an interval setting into an enabled IntervalConfig whose seconds come from the
 * setting's current Int value.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.workmode.IntervalConfig
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig

/**
 * 将设置的当前值转换为间隔拍摄配置。
 */
internal object IntervalConfigMapper : (Setting) -> WorkModeConfig {

    override fun invoke(setting: Setting): WorkModeConfig {
        val seconds = setting.params.validValue as Int
        // The middle argument is a fixed constant passed unchanged for every setting.
        return IntervalConfig(true, 1073741823, seconds)
    }
}
