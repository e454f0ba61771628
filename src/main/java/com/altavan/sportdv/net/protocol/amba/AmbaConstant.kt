/*
 * Maps device work modes to protocol string codes and encodes setting ids as id times ten plus
 * one, so 5 becomes 51.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.WorkMode

object AmbaConstant {

    /**
     * 将工作模式映射为协议取值
     */
    fun workModeToValue(workMode: WorkMode) =
        when (workMode) {
            // Paired modes share one code, and any unlisted mode gets "0".
            WorkMode.TIME_LAPSE_VIDEO, WorkMode.TIME_LAPSE_PHOTO -> "1" //间隔拍摄
            WorkMode.SLOW_VIDEO, WorkMode.BURST_PHOTO -> "2" //慢动作
            WorkMode.FAST_VIDEO, WorkMode.MOTION_LAPSE_VIDEO -> "3" // 快动作
            WorkMode.HDR_VIDEO -> "4" //HDR 视频
            else -> "0"
        }

    /**
     * 将settingId编码为协议取值
     */
    fun encodeSettingId(settingId: Int): Int = settingId * 10 + 1
}
