/*
 * Per-mode settings, defaulting to a delay of 1 and preview shown.
 */
package com.altavan.sportdv.bean.device.workmode

open class WorkModeConfig(
    var initDelayTime: Int = 1,
    var showPreview: Boolean = true
)
