package com.altavan.sportdv.bean.device.workmode

/**
 * A work mode that repeats every [period] seconds for [duration] seconds (time-lapse photo; a very
 * large duration runs until stopped); [showText] shows the count on the preview.
 */
class IntervalConfig(
    var showText: Boolean,
    var duration: Int,
    var period: Int
) : WorkModeConfig()
