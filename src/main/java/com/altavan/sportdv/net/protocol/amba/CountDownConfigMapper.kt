/*
 * Builds an enabled CountDownConfig from a setting's current value.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.workmode.CountDownConfig
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig

/**
 * 将设置的当前值转换为倒计时拍摄配置。
 */
internal object CountDownConfigMapper : (Setting) -> WorkModeConfig {

    override fun invoke(setting: Setting): WorkModeConfig {
        // The cast fails at runtime unless validValue holds an Int, which is used as the countdown
        // seconds.
        val seconds = setting.params.validValue as Int
        return CountDownConfig(true, seconds)
    }
}
