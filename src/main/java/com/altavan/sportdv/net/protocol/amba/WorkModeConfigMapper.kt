/*
 * Derives a WorkModeConfig whose preview flag is off only when the display name equals "16X".
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.Setting
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig

/**
 * 根据参数显示名是否为 16X 构造工作模式配置。
 */
internal object WorkModeConfigMapper : (Setting) -> WorkModeConfig {

    override fun invoke(setting: Setting): WorkModeConfig {
        // The comparison is exact and case-sensitive, so "16x" still enables preview.
        return WorkModeConfig(showPreview = setting.params.displayName != "16X")
    }
}
