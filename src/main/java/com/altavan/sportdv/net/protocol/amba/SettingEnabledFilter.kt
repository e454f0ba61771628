/*
 * Returns true exactly when the given Setting is enabled.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.Setting

internal object SettingEnabledFilter : (Setting) -> Boolean {
    override fun invoke(setting: Setting) = setting.isEnabled
}
