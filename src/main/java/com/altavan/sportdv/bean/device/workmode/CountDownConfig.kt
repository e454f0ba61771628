package com.altavan.sportdv.bean.device.workmode

/**
 * A work mode that counts down [duration] seconds (delayed or burst photo); [showText] shows the
 * count on the preview.
 */
class CountDownConfig(
    var showText: Boolean,
    var duration: Int
) : WorkModeConfig()
