/*
 * Wraps an optional device, and null marks the add-device entry.
 */
package com.altavan.sportdv.ui.device.bean

import com.altavan.sportdv.bean.device.DeviceSpu

data class DeviceEx(
    val device: DeviceSpu? = null
)
