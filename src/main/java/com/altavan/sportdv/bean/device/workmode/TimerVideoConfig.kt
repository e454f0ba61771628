package com.altavan.sportdv.bean.device.workmode

/**
 * A video mode that records for [duration] seconds and stops by itself.
 */
class TimerVideoConfig(
    var duration: Int
) : WorkModeConfig()
