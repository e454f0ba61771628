/*
 * Ignores the previous reply and sends the distortion-correction value for the stored mode, with
 * the command code picked by mode.isVideo.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.ObservableSource

/**
 * 设置畸变矫正：视频模式发送 2020 指令，其他模式发送 1018 指令。
 */
internal class DistortionCorrectionCommand(
    private val mode: WorkMode,
    private val protocol: AmbaProtocol,
    private val value: String
) : (String) -> ObservableSource<out String> {

    override fun invoke(resp: String): ObservableSource<out String> {
        return if (mode.isVideo) {
            // Both branches pass the mode's name as extraParam, so only the command code differs.
            protocol.cmdTools.sendCmd(2020, value, extraParam = protocol.workModeNameOf(mode))
        } else {
            protocol.cmdTools.sendCmd(1018, value, extraParam = protocol.workModeNameOf(mode))
        }
    }
}
