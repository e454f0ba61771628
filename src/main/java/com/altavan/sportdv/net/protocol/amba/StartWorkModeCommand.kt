/*
 * Chooses which numeric command to send from the configured WorkMode and returns the socket reply
 * stream. The String input is ignored.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.WorkMode
import io.reactivex.ObservableSource

class StartWorkModeCommand(
    private val mode: WorkMode,
    private val protocol: AmbaProtocol) : (String) -> ObservableSource<String> {

    /**
     * The video check comes first, so any video mode sends 2001, and every mode that is neither
     * video nor TIME_LAPSE_PHOTO sends 1001.
     */
    override fun invoke(t: String): ObservableSource<String> {
        return when {
            // 开始录制
            mode.isVideo -> AmbaCmdSocketClient.sendCommand(2001)
            // 延时摄影
            mode == WorkMode.TIME_LAPSE_PHOTO -> {
                // This runs as soon as invoke is called, before command 4010 is subscribed.
                protocol.startTimeLapsePhotoOf()
                AmbaCmdSocketClient.sendCommand(4010)
            }
            // 照相
            else -> AmbaCmdSocketClient.sendCommand(1001)
        }
    }

}
